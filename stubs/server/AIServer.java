/*
 * Stand-in for the AI server behind [Url] aiUrl, which can't be had here; StandInServer routes
 * /ai to it and serves the speech files it makes under /speech. It answers each KVCode command in
 * the reply format the app reads, built from the request: AIAsk and the dictionary commands keep
 * an answer that the next GetAnswer of the same device collects (an answer the AI would write is
 * stood in for by one that restates the question; a word is looked up in the app's own
 * dictionaries), and TextToSpeech speaks the text to MP3 files with Debian's espeak-ng and lame.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

final class AIServer {
    /** Where the speech files are written and served from (/speech/...). */
    static final File speech = new File(System.getProperty("java.io.tmpdir"), "ulovebb-speech");
    /** The answer each device has waiting for its next GetAnswer. */
    static final Map<String, Map<String, String>> pending = new ConcurrentHashMap<>();

    private AIServer() {
    }

    static String answer(Map<String, String> request) throws IOException, InterruptedException {
        String cmd = request.getOrDefault("cmd", "");
        String device = request.getOrDefault("deviceId", "");
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("cmd", cmd);
        switch (cmd) {
            case "AIAsk": {
                String quest = request.getOrDefault("quest", "");
                String text = "关于「" + quest + "」：这是替身服务器的回答，它把问题复述一遍，不做推理。";
                if (request.containsKey("unlikeId")) text = "换一种说法：" + text;
                return ask(reply, device, "kidwhy", quest, text);
            }
            case "AITranslate":
                return ask(reply, device, "aitranslate", request.getOrDefault("word", ""), lookUp(request.getOrDefault("word", ""), "endic"));
            case "AIChineseDic":
                return ask(reply, device, "AIChineseDic", request.getOrDefault("word", ""), lookUp(request.getOrDefault("word", ""), "chdic"));
            case "GetAnswer": {
                // With nothing pending the reply carries no answer, which the app passes over.
                Map<String, String> ready = pending.remove(device);
                if (ready == null) reply.put("status", "success");
                else reply.putAll(ready);
                return StandInServer.encode(reply);
            }
            case "Like":
                reply.put("status", "success");
                return StandInServer.encode(reply);
            case "TextToSpeech":
                return speak(reply, request);
            default:
                reply.put("status", "fail");
                reply.put("info", "unknown command");
                return StandInServer.encode(reply);
        }
    }

    /** The answer waits for the device's next GetAnswer; the ask itself is only acknowledged. */
    static String ask(Map<String, String> reply, String device, String questType, String quest, String text) {
        String questId = id(quest + text);
        Map<String, String> ready = new LinkedHashMap<>();
        ready.put("status", "success");
        ready.put("questType", questType);
        ready.put("questId", questId);
        ready.put("title", quest);
        ready.put("quest", quest);
        ready.put("answer", text.replace("\n", "\\n"));
        ready.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        ready.put("flow", "0");
        pending.put(device, ready);
        reply.put("status", "success");
        reply.put("questId", questId);
        reply.put("title", quest);
        reply.put("answer", "");
        return StandInServer.encode(reply);
    }

    /**
     * A word as the app's own data knows it: its meaning from the books' word lists, and from
     * endic its phonetic and look-alike words (chdic: pinyin and a phrase).
     */
    static String lookUp(String word, String dictionary) throws IOException {
        File raw = new File("src/main/res/raw");
        String meaning = "";
        for (File list : raw.listFiles((dir, name) -> name.endsWith("_word.txt"))) {
            for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
                String[] hot = line.split("\\|", -1);
                if (hot.length > 5 && hot[2].equals(word) && meaning.isEmpty()) meaning = hot[5];
            }
        }
        for (String line : Files.readAllLines(new File(raw, dictionary + ".txt").toPath(), StandardCharsets.UTF_8)) {
            int equals = line.indexOf('=');
            if (equals <= 0 || !line.substring(0, equals).equals(word)) continue;
            String[] parts = line.substring(equals + 1).split("\\|", -1);
            if (dictionary.equals("endic"))
                return word + " " + parts[0] + "\n释义：" + meaning + "\n形近词：" + parts[1].replace(";", "、");
            return word + "（" + parts[0] + "）\n组词：" + (parts.length > 3 ? parts[3] : "");
        }
        return meaning.isEmpty() ? "词典里没有「" + word + "」。" : word + "\n释义：" + meaning;
    }

    /** Speaks each sentence (mode split) or the whole text to an MP3 file under /speech. */
    static String speak(Map<String, String> reply, Map<String, String> request) throws IOException, InterruptedException {
        String language = request.getOrDefault("language", "english");
        String voice = request.getOrDefault("voiceId", "");
        if (voice.isEmpty()) voice = language.equals("chinese") ? "cmn" : "en";
        String text = request.getOrDefault("text", "");
        List<String> parts = new ArrayList<>();
        if (request.getOrDefault("mode", "").equals("split")) {
            for (String sentence : text.split("(?<=[.!?。！？])\\s*"))
                if (!sentence.trim().isEmpty()) parts.add(sentence.trim());
        } else {
            parts.add(text);
        }
        StringBuilder queue = new StringBuilder();
        for (String part : parts) {
            String key = id(part).substring(0, 8).toUpperCase();
            File mp3 = new File(speech, String.format("%s/%s/%s/%s_%s.mp3", language, voice, key.substring(0, 2), voice, key));
            if (!mp3.isFile()) {
                mp3.getParentFile().mkdirs();
                Process process = new ProcessBuilder("sh", "-c", "espeak-ng -v \"$1\" --stdout \"$2\" | lame --silent -m m -b 32 --resample 16 - \"$3\"",
                        "sh", voice, part, mp3.getPath()).inheritIO().start();
                if (process.waitFor() != 0 || !mp3.isFile()) throw new IOException("speech failed: " + part);
            }
            if (queue.length() > 0) queue.append(',');
            queue.append(key).append('-').append(mp3.length());
        }
        reply.put("status", "success");
        reply.put("sessionId", id(text).substring(0, 8));
        reply.put("speechInfo", voice + "#mp3#" + queue);
        reply.put("speechUrl", "http://127.0.0.1:" + StandInServer.PORT + "/speech");
        reply.put("waitTime", "0");
        return StandInServer.encode(reply);
    }

    static String id(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%08x%08x", crc.getValue(), text.length());
    }
}
