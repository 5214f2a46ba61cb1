// A stand-in for the ad service's mediation API: only what MarketLinkAdapter uses (the type it is
// handed); the adapter reads nothing from it.
package com.google.ads;

public class AdSize {
}
