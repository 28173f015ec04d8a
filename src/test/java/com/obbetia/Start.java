/*
 * Starts the servers and media store through HostWiring, registers three media rows, launches
 * SkyPaiActivity and lets it run, then lists the visible texts of every window and renders the
 * activity's decor view into a PNG. The rows are added before startApp, so they are already in the
 * store when the app starts. The window walk runs after the run, so dialogs opened meanwhile are
 * listed too.
 */
package com.obbetia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.obbetia.skypai.SkyPaiActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README "Start"; run by ./start, not by the normal test run): the stand-in servers in-process, the app
 * started as the host does (HostWiring.startApp) with a few media files, run for a few seconds; prints the texts on
 * screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		HostWiring.servers();
		HostWiring.setupMediaStore();
		media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/旅行.mp4", "video/mp4", 1);
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/海边.jpg", "image/jpeg", 2);
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/晚风.mp3", "audio/mpeg", 3);
		SkyPaiActivity activity = HostWiring.startApp().get();
		// The run length comes from the system property start.millis; Long.getLong falls back to
		// 5000 ms when it is unset or not a number.
		HostWiring.run(Long.getLong("start.millis", 5000));

		View decor = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		// Every root view held by the window manager is visited, not only the activity's. Each
		// block is headed by whether its window type is the base application type.
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View window = WindowManagerGlobal.getInstance().getRootView(name);
			int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
			texts.append(type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? "[screen]\n" : "[dialog]\n");
			texts(window, texts);
		}
		System.out.println("---- texts on screen ----\n" + texts + "----");
		// Only the decor view is drawn, so dialog windows listed above are not in the PNG.
		// createBitmap throws on a zero width or height, so the activity must have been laid out
		// during the run.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/** A real small file under external storage and its MediaStore row. */
	private static void media(android.net.Uri table, String name, String mime, int id) throws Exception {
		// The second argument is 4096 * id, so id 3 passes 12288.
		File file = HostWiring.mediaFile(name, 4096 * id);
		// Strips only the last extension: the regex matches a dot followed by non-dot characters
		// at the end, so a.b.mp4 becomes a.b and a name without a dot is kept whole.
		String title = file.getName().replaceFirst("\\.[^.]*$", "");
		// Arguments alternate column name and value. The id also serves as date_added and scales
		// duration, so id 2 gets date_added 2 and duration 120000.
		HostWiring.addMedia(table, "_id", id, "_data", file.getPath(), "_display_name", file.getName(), "title", title,
				"mime_type", mime, "_size", file.length(), "date_added", id, "duration", 60000 * id);
	}

	/** The visible TextViews under view, one line each, in layout order. */
	private static void texts(View view, StringBuilder out) {
		// A view that is INVISIBLE or GONE hides its whole subtree, so the walk stops here and
		// does not descend.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are skipped. A view's own text is written before its children's, which gives
		// a depth-first pre-order listing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}
}
