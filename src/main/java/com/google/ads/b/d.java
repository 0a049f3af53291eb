/*
 * Narrows b in the same way as c, bounding the first parameter by h.
 */
package com.google.ads.b;

public abstract interface d<ADDITIONAL_PARAMETERS extends h, SERVER_PARAMETERS extends e>
  extends b<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS>
{
}
