/*
 * Field-free event that signals an interstitial ad was closed.
 */
package com.garrinix.carbon.event;

public class InterstitialAdClosedEvent {}
