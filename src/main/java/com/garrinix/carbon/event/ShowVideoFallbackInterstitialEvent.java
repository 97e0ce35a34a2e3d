/*
 * Field-free event that asks for the video fallback interstitial to be shown.
 */
package com.garrinix.carbon.event;

public class ShowVideoFallbackInterstitialEvent {}
