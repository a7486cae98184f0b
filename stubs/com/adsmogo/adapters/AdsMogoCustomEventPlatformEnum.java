package com.adsmogo.adapters;

/**
 * Stand-in for the AdsMogo ad service: the platforms a custom-event adapter can be asked for.
 * This stand-in has no platforms, so it never asks.
 */
public enum AdsMogoCustomEventPlatformEnum {
}
