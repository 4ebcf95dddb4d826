/*
 * Caches SWT images, fonts and colors in static maps keyed by path, by font description and by
 * packed RGB. Each resource is created on the default Display the first time it is asked for. The
 * synchronized lookups make concurrent first requests create a resource once. Nothing is ever
 * removed or disposed, so cached resources live as long as the class.
 */
package com.peldadex.mtbp.retail.client.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * 图片、字体、颜色的缓存。取得的资源由本类持有，调用方不释放。
 */
public final class ImageLoader {

	private static final Map<String, Image> IMAGES = new HashMap<String, Image>();

	private static final Map<String, Font> FONTS = new HashMap<String, Font>();

	private static final Map<Integer, Color> COLORS = new HashMap<Integer, Color>();

	private ImageLoader() {
	}

	/**
	 * 按类路径的绝对路径读取图片，同一路径只读取一次
	 */
	public static synchronized Image load(Class<?> anchor, String path) {
		Image image = IMAGES.get(path);
		if (image == null) {
			InputStream in = anchor.getResourceAsStream(path);
			try {
				image = new Image(Display.getDefault(), in);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// 关闭失败不影响已读取的图片
					}
				}
			}
			// Cached only after the Image was created, so a failed load leaves no entry and is
			// retried on the next call.
			IMAGES.put(path, image);
		}
		return image;
	}

	public static Image loadImage(Class<?> anchor, String path) {
		return load(anchor, path);
	}

	public static Image getImage(Class<?> anchor, String path) {
		return load(anchor, path);
	}

	/**
	 * 按字体名、高度、样式取得字体
	 */
	public static synchronized Font getFont(String name, int height, int style) {
		// Example: name "Sans", height 12, style 1 gives the key "Sans|12|1".
		String key = name + '|' + height + '|' + style;
		Font font = FONTS.get(key);
		if (font == null) {
			font = new Font(Display.getDefault(), name, height, style);
			FONTS.put(key, font);
		}
		return font;
	}

	public static Font loadFont(String name, int height, int style) {
		return getFont(name, height, style);
	}

	public static Font createFont(String name, int height, int style) {
		return getFont(name, height, style);
	}

	public static synchronized Color getColor(int r, int g, int b) {
		// Packs each component into its own byte, e.g. (224, 238, 224) gives 0xE0EEE0; components
		// must be 0 to 255 for keys to stay distinct.
		Integer key = (r << 16) | (g << 8) | b;
		Color color = COLORS.get(key);
		if (color == null) {
			color = new Color(Display.getDefault(), r, g, b);
			COLORS.put(key, color);
		}
		return color;
	}

	/**
	 * 系统颜色（SWT.COLOR_*），由Display管理
	 */
	public static Color getColor(int swtColorId) {
		return Display.getDefault().getSystemColor(swtColorId);
	}
}
