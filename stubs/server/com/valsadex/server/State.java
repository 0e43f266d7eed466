/*
 * Part of the stand-in backend (see StubServer): the in-memory state, seeded from seed.json, with
 * the sessions, SMS codes and captcha codes it hands out.
 */
package com.valsadex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class State {

    private final SecureRandom random = new SecureRandom();
    public final JSONObject seed;
    public final JSONArray users;
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private String captcha;

    State(JSONObject seed) throws IOException {
        this.seed = seed;
        try {
            users = seed.getJSONArray("users");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public synchronized JSONObject userBySession(String session) {
        return sessions.get(session);
    }

    public synchronized JSONObject userByPhone(String phone) {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user.optString("Cellphone").equals(phone)) {
                return user;
            }
        }
        return null;
    }

    public synchronized JSONObject userById(int id) {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user.optInt("UserId") == id) {
                return user;
            }
        }
        return null;
    }

    /** A new session for the user. */
    public synchronized String login(JSONObject user) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user);
        return session;
    }

    /** Drops every session of the user (after a password change). */
    public synchronized void logoutAll(JSONObject user) {
        sessions.values().removeIf(u -> u == user);
    }

    /** Sends a new SMS code to the phone; the SMS gateway is this log line. */
    public synchronized String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[SMS] " + phone + " 验证码 " + code);
        return code;
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized boolean checkSms(String phone, String code) {
        return code != null && !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    public synchronized String captcha() {
        return captcha;
    }

    /** Draws a new 4-digit captcha and returns the PNG, Base64-encoded. */
    public synchronized String newCaptchaImage() throws IOException {
        captcha = String.format("%04d", random.nextInt(10000));
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x1E88E5));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(captcha, 14, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** A seeded picture: one solid rounded shape, its colour taken from the name. */
    public byte[] placeholderImage(String name) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f)));
        g.fillRoundRect(0, 0, 160, 120, 24, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public synchronized int nextId(String counter) {
        int id = seed.optInt(counter, 1000) + 1;
        try {
            seed.put(counter, id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }
}
