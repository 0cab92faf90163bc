/*
 * Names a remote image by path and name, converting to and from an android Uri.
 */
package com.sellavo.data;

import android.net.Uri;

public class Image {
	public String remotePath;
	public String name;

	public static Image fromImageUri(Uri uri) {
		if (uri.getScheme().toLowerCase().equals("removetimage")) {
			throw new RuntimeException(); // TODO不支持的uri
		}

		Image image = new Image();
		image.remotePath = uri.getPath();
		image.name = uri.getQueryParameter("name");
		return image;
	}

	/**
	 * Builds a remoteimage Uri with remotePath after a double slash and name as the raw query.
	 */
	public Uri toUri() {
		return new Uri.Builder().scheme("remoteimage")
				.encodedPath("//" + remotePath).encodedQuery("name=" + name)
				.build();
	}
}
