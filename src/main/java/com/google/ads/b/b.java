/*
 * Generic contract returning the Class objects of its two type parameters.
 */
package com.google.ads.b;

public abstract interface b<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS extends e>
{
  public abstract Class<ADDITIONAL_PARAMETERS> a();

  public abstract Class<SERVER_PARAMETERS> b();
}
