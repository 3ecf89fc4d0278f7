// Stand-in for Baidu's GeoCodeResult (address -> point); the app never asks for one, so it is empty.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
