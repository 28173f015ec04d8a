/*
 * Plain data holder for one day's weather in a city, with condition, temperature range, wind and
 * weekday, where several fields come in groups with _s and _l suffixed companions; it has no
 * behaviour.
 */
package com.obbetia.webSDK.webservice.weather.domian;

public class DayWeather {
	
	public WeatherEnum WEnum;
	
	public String Date;
	public String Weather;
	
	public String MaxDegree;
	public String MinDegree;
	
	public String Flow;
	

	public String City;
	public String Ultravoilet;
	
	public String Ultravoilet_s;
	public String Ultravoilet_l;
	
	public String Yd;
	public String Yd_s;
	public String Yd_l;
	
	public String Wind;
	public String WeekDay;
	public String Allergy;
	public String Sd;
	
	public String WashCar;
	public String WashCar_s;
	public String WashCar_l;
	
	public String Gm;
	public String Gm_s;
	public String Gm_l;
	
	public String ClotheAbstract;
	public String ClotheDetail;
	public String ClotheIndex;
	
}
