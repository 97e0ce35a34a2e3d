/*
 * Field-free event that asks receivers to jump to the top.
 */
package com.garrinix.carbon.event;

public class JumpToTopEvent {}
