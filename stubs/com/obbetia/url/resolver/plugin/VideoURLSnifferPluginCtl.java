/*
 * Stand-in for the video URL sniffer plugin (outside code that can't be had), not the original.
 * The Maven build packs this class into the app's asset plugin/VideoUrlSnifferPlugin.jar, whose
 * manifest's VersionCode equals VERSION; UrlSnifferPluginControl loads it from there. It finds a
 * page's video through the app's own videoparse (its JNI stand-in fetches the page and picks the
 * media URL).
 */
package com.obbetia.url.resolver.plugin;

import com.obbetia.plugin.parser.jni.videoinfo;
import com.obbetia.plugin.parser.jni.videoparse;
import com.obbetia.webservice.sniffer.plugin.VideoURLResult;
import com.obbetia.webservice.sniffer.plugin.VideoURLSnifferPluginControl;

public class VideoURLSnifferPluginCtl implements VideoURLSnifferPluginControl.IVideoURLSnifferPlugin {
	/** The jar manifest's VersionCode, set in pom.xml. */
	public static final int VERSION = 1;

	public String getName() {
		return "VideoUrlSnifferPlugin stand-in";
	}

	public int getVersion() {
		return VERSION;
	}

	public String getProducer() {
		return "stand-in";
	}

	public String getCompatible() {
		return "all";
	}

	public String getCategorie() {
		return "video";
	}

	public boolean isCompatible(String TVmodel) {
		return true;
	}

	/** The page's video URL as SD, its file extension as the format; a page without one gives no URL. */
	public VideoURLResult getVideoURLResult(String videoUrl) {
		VideoURLResult result = new VideoURLResult();
		videoinfo info = new videoparse().getParse(videoUrl);
		if (info != null && info.ErrorId == 0 && info.NomalUrl != null) {
			String path = info.NomalUrl.replaceFirst("[?#].*", "");
			result.setURLSD(info.NomalUrl);
			result.setFormatSD(path.substring(path.lastIndexOf('.') + 1));
		}
		return result;
	}
}
