/*
 * 替身广告服务器（stand-in ads server）：不是真正的广告服务，只为让本应用的代码能在本机运行。
 * 它按 stubs/catalog.txt 的数据，回答应用发往 UrlConfig.BaseUrl（http://ads.example/cpic/）的请求：
 * adlist.aspx、content.aspx、downstat.aspx、init.aspx，以及这些回答里链接的图片和 APK 文件。
 * 应用的 JVM 以 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<端口> 指向它，代码里的地址不用改。
 * 运行：java stubs/com/app/stubs/AdsServer.java [端口，默认 8089] [数据文件，默认 stubs/catalog.txt]
 * APK 由 aapt 现做（Debian 的 aapt 与 android-framework-res），图片由 javax.imageio 现画。
 */
package com.app.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AdsServer {

	static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

	/** 一个应用：catalog.txt 的一行 */
	static class App {
		int appid, pos, urltype, downcount, score, award, isad, shots;
		String title, filename, filesize, addtime, remark;
	}

	final HttpServer mServer;
	final List<App> mApps = new ArrayList<>();
	final Map<String, String> mSettings = new HashMap<>();
	final Map<Integer, byte[]> mApks = new HashMap<>();

	public AdsServer(int port, Path catalog) throws IOException {
		for (String line : Files.readAllLines(catalog, StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split("\\|", 13);
			if (f.length < 13) {
				String[] kv = line.split("=", 2);
				mSettings.put(kv[0].trim(), kv[1].trim());
				continue;
			}
			App a = new App();
			a.appid = Integer.parseInt(f[0]);
			a.pos = Integer.parseInt(f[1]);
			a.urltype = Integer.parseInt(f[2]);
			a.title = f[3];
			a.filename = f[4];
			a.downcount = Integer.parseInt(f[5]);
			a.score = Integer.parseInt(f[6]);
			a.filesize = f[7];
			a.addtime = f[8];
			a.award = Integer.parseInt(f[9]);
			a.isad = Integer.parseInt(f[10]);
			a.shots = Integer.parseInt(f[11]);
			a.remark = f[12];
			mApps.add(a);
		}
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.createContext("/", this::handle);
	}

	public static AdsServer start(int port, Path catalog) throws IOException {
		AdsServer server = new AdsServer(port, catalog);
		server.mServer.start();
		return server;
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** 该应用的 APK 文件，首次请求时用 aapt 生成 */
	public synchronized byte[] apk(int appid) throws IOException {
		byte[] data = mApks.get(appid);
		if (data == null) {
			Path dir = Files.createTempDirectory("adsapk");
			Path manifest = dir.resolve("AndroidManifest.xml");
			Files.write(manifest, ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.app"
					+ appid + "\" android:versionCode=\"1\" android:versionName=\"1.0\"><application/></manifest>")
					.getBytes(StandardCharsets.UTF_8));
			Path apk = dir.resolve("app.apk");
			try {
				Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(), "-I", FRAMEWORK_RES,
						"-F", apk.toString()).redirectErrorStream(true).start();
				p.getInputStream().readAllBytes();
				if (p.waitFor() != 0) {
					throw new IOException("aapt failed");
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			data = Files.readAllBytes(apk);
			mApks.put(appid, data);
		}
		return data;
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = params(ex);
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/cpic/";
			App app = find(q.get("appid"));
			if (name.equals("adlist.aspx")) {
				xml(ex, adlist(q, host));
			} else if (name.equals("content.aspx")) {
				xml(ex, app == null ? result(1, "没有该应用") : content(app, host));
			} else if (name.equals("init.aspx")) {
				xml(ex, result(0, "成功") + "<checkscore>" + mSettings.get("checkscore") + "</checkscore><display>"
						+ mSettings.get("display") + "</display>");
			} else if (name.equals("downstat.aspx") && app != null) {
				if (app.urltype == 0) {
					file(ex, apk(app.appid), "application/vnd.android.package-archive");
				} else {
					ex.getResponseHeaders().set("Location", host + "page/" + app.appid + ".html");
					send(ex, 302, new byte[0], "text/plain");
				}
			} else if (path.contains("/page/") && find(id(name)) != null) {
				App a = find(id(name));
				send(ex, 200, ("<html><body><h1>" + a.title + "</h1>" + a.remark + "</body></html>")
						.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
			} else if (path.contains("/img/") && find(id(name)) != null) {
				file(ex, png(path, name), "image/png");
			} else {
				send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
			}
		} finally {
			ex.close();
		}
	}

	/** adlist.aspx：order 2 按下载次数，order 1 按上传时间，只含该位置的应用，按 p 与 pagesize 分页 */
	String adlist(Map<String, String> q, String host) {
		int order = toInt(q.get("order"), 2), pos = toInt(q.get("pos"), 0);
		int p = Math.max(1, toInt(q.get("p"), 1)), pagesize = Math.max(1, toInt(q.get("pagesize"), 20));
		List<App> list = new ArrayList<>();
		for (App a : mApps) {
			if (a.pos == pos) {
				list.add(a);
			}
		}
		list.sort(order == 1 ? Comparator.comparing((App a) -> a.addtime).reversed()
				: Comparator.comparingInt((App a) -> a.downcount).reversed());
		int from = Math.min((p - 1) * pagesize, list.size()), to = Math.min(from + pagesize, list.size());
		StringBuilder sb = new StringBuilder(result(0, "成功"));
		sb.append("<page p=\"").append(p).append("\" pagesize=\"").append(pagesize).append("\" total=\"")
				.append(list.size()).append("\" isnextpage=\"").append(to < list.size() ? 1 : 0).append("\"/>");
		for (App a : list.subList(from, to)) {
			sb.append("<adinfo appid=\"").append(a.appid).append("\" downcount=\"").append(a.downcount)
					.append("\" isfee=\"0\" score=\"").append(a.score).append("\" position=\"").append(a.pos)
					.append("\" urltype=\"").append(a.urltype).append("\" addtime=\"").append(a.addtime)
					.append("\" filesize=\"").append(a.filesize).append("\" award=\"").append(a.award).append("\">")
					.append("<title>").append(escape(a.title)).append("</title><filename>").append(escape(a.filename))
					.append("</filename><icon>").append(host).append(a.pos == 1 ? "img/banner/" : "img/icon/")
					.append(a.appid).append(".png</icon><isad>").append(a.isad).append("</isad></adinfo>");
		}
		return sb.toString();
	}

	/** content.aspx：简介、图标与截图 */
	String content(App a, String host) {
		StringBuilder sb = new StringBuilder(result(0, "成功"));
		sb.append("<remark>").append(escape(a.remark)).append("</remark><icon>").append(host).append("img/icon/")
				.append(a.appid).append(".png</icon>");
		for (int i = 1; i <= a.shots; i++) {
			sb.append("<imgurl>").append(host).append("img/shot/").append(a.appid).append('_').append(i)
					.append(".png</imgurl>");
		}
		return sb.toString();
	}

	static String result(int code, String msg) {
		return "<resultinfo code=\"" + code + "\" msg=\"" + msg + "\" gotologin=\"0\" showmsg=\"0\"/>";
	}

	/** 按地址画一张图：图标 72x72，截图 240x400，横幅 480x60，颜色由应用号决定 */
	byte[] png(String path, String name) throws IOException {
		int w = 72, h = 72;
		if (path.contains("/shot/")) {
			w = 240;
			h = 400;
		} else if (path.contains("/banner/")) {
			w = 480;
			h = 60;
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((id(name).hashCode() % 17) / 17f, 0.6f, 0.9f)));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** 整个文件，或按 Range: bytes=N- 回答 206 与其余部分 */
	void file(HttpExchange ex, byte[] data, String type) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
		if (m == null || !m.find()) {
			send(ex, 200, data, type);
			return;
		}
		int start = Integer.parseInt(m.group(1));
		if (start >= data.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, new byte[0], type);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
		byte[] rest = new byte[data.length - start];
		System.arraycopy(data, start, rest, 0, rest.length);
		send(ex, 206, rest, type);
	}

	void xml(HttpExchange ex, String body) throws IOException {
		send(ex, 200, ("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>" + body + "</root>").getBytes(StandardCharsets.UTF_8),
				"text/xml; charset=utf-8");
	}

	static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** 请求参数：地址上的与 POST 表单里的 */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		InputStream in = ex.getRequestBody();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		if ("POST".equals(ex.getRequestMethod())) {
			query = query == null ? body : query + "&" + body;
		}
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv[0].length() > 0) {
					q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
		}
		return q;
	}

	App find(String appid) {
		for (App a : mApps) {
			if (String.valueOf(a.appid).equals(appid)) {
				return a;
			}
		}
		return null;
	}

	/** "105_2.png" 与 "105.html" 中的应用号 */
	static String id(String name) {
		Matcher m = Pattern.compile("^(\\d+)").matcher(name);
		return m.find() ? m.group(1) : "";
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path catalog = Paths.get(args.length > 1 ? args[1] : "stubs/catalog.txt");
		AdsServer server = start(port, catalog);
		System.out.println("ads stand-in on 127.0.0.1:" + server.getPort() + " (" + server.mApps.size() + " apps from "
				+ new File(catalog.toString()).getAbsolutePath() + ")");
	}
}
