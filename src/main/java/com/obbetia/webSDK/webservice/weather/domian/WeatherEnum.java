package com.obbetia.webSDK.webservice.weather.domian;

/**
 * Kind of weather of a day; the code names only the type.
 */
public enum WeatherEnum {
}
