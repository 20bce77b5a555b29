/*
 * Stand-in for the AMap search SDK (the served one only talks to its maker's server): the result
 * of a forward geocode. The app never asks for one, so it holds nothing.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
