/*
 * Declares as a nested interface what a sniffer plugin exposes: identity and version,
 * compatibility text and a per-TV-model check, and the lookup from a video URL to a
 * VideoURLResult.
 */
package com.obbetia.webservice.sniffer.plugin;

/**
 * Holds the contract a video URL sniffer plugin implements; the plugin class is loaded from a dex
 * file and cast to IVideoURLSnifferPlugin.
 */
public class VideoURLSnifferPluginControl {
	public interface IVideoURLSnifferPlugin {
		String getName();

		int getVersion();

		String getProducer();

		String getCompatible();

		String getCategorie();

		boolean isCompatible(String TVmodel);

		VideoURLResult getVideoURLResult(String videoUrl);
	}
}
