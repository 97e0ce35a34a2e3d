/*
 * Field-free event that signals the drawer has opened.
 */
package com.garrinix.carbon.event;

public class DrawerOpenedEvent {}
