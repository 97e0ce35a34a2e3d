/*
 * Field-free event that signals the splash screen has finished.
 */
package com.garrinix.carbon.event;

public class SplashFinishEvent {}
