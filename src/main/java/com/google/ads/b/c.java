/*
 * Narrows b so that its first type parameter must extend h.
 */
package com.google.ads.b;

public abstract interface c<ADDITIONAL_PARAMETERS extends h, SERVER_PARAMETERS extends e>
  extends b<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS>
{
}
