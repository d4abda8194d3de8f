package com.jalvedex.social;

// Plain local stand-in for the social SDK (a sign-in service, not rebuilt); everything stays on
// the device.

/** The service region a Config names. Only the one the game asks for. */
public enum PPYSNSRegion
{
  GLOBAL
}
