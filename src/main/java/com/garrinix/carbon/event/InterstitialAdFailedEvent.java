/*
 * Field-free event that signals an interstitial ad failed.
 */
package com.garrinix.carbon.event;

public class InterstitialAdFailedEvent {}
