/*
 * Fetches images through JavaScript in the hosting page and hands them to AWT as ByteImageSource
 * producers keyed by URL string. The constructor polls the page every 100 ms until two scripted
 * checks return false and a status function returns 1, then stores the fallback image. Between
 * these waits it evaluates script templates with the code base filled in. A first request for a
 * URL registers a source, records a start time in loadTimes and asks the page to load it. The page
 * answers through handleCallback with either a numeric code or an encoded string, which is decoded
 * into the source. pollReady updates a readiness flag by calling the page under a lock, so
 * concurrent callers skip rather than wait.
 */
package unnamed;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class JsImageCache {
    /**
     * The three exception types let callers tell an unsuitable applet, a page that never became
     * ready and a failed bridge apart.
     */
    public static class InvalidAppletException extends IllegalArgumentException {
        private static final long serialVersionUID = -3873370316093590217L;
        public InvalidAppletException(String arg) {
            super(arg);
        }
    }
    public static class InitException extends IllegalArgumentException {
        private static final long serialVersionUID = -3873370316093590217L;
        public InitException(String arg) {
            super(arg);
        }
    }
    public static class BridgeException extends IllegalArgumentException {
        private static final long serialVersionUID = -3873370316093590217L;
        public BridgeException(String arg) {
            super(arg);
        }
    }
    
    /**
     * Marker interface that an applet must implement to be accepted by the constructor.
     */
    public static interface ScriptableApplet { }

    private Image fallbackImage = null;
    private final JSObject window;
    public JsImageCache(AppletContext appletContext, Applet applet, URL codeBase, Image fallbackImage) throws InvalidAppletException, IllegalArgumentException, InitException, JSException {
        // Every one of these must be non-null, or an IllegalArgumentException is thrown before any
        // page access.
        if(appletContext == null || codeBase == null || applet == null) {
            throw new IllegalArgumentException(StringTable.get(-27939));
        }
        if(!(applet instanceof ScriptableApplet)) {
            throw new InvalidAppletException(StringTable.get(-27905));
        }
        this.window = JSObject.getWindow(applet);
        
        long startTime = System.currentTimeMillis();
        Object result;
        boolean reloaded = false;
        do {
            sleep(100);
            result = this.window.eval(StringTable.get(-27861));
            // Once the check has taken more than 2 seconds, one extra script built from the code
            // base is evaluated, and only once per wait.
            if(!reloaded && System.currentTimeMillis() > startTime + warnDelayMillis) {
                String codeBaseUrl = codeBase.toString() + StringTable.get(-27831);
                window.eval(StringTable.get(-27818) + codeBaseUrl + StringTable.get(-27761) + StringTable.get(-32241));
                reloaded = true;
            }
        }while((!(result instanceof Boolean) || result.equals(true)) && System.currentTimeMillis() < startTime + timeoutMillis);
        if(!(result instanceof Boolean) || result.equals(true)) {
            throw new InitException(StringTable.get(-27758));
        }
        System.out.println(StringTable.get(-27730) + (System.currentTimeMillis() - startTime));
        ChatApplet.appendLog(StringTable.get(-27730) + (System.currentTimeMillis() - startTime));

        startTime = System.currentTimeMillis();
        reloaded = false;
        do {
            sleep(100);
            result = this.window.eval(StringTable.get(-27696));
            if(!reloaded && System.currentTimeMillis() > startTime + warnDelayMillis) {
                this.window.eval(StringTable.get(-27648));
                reloaded = true;
            }
        }while((!(result instanceof Boolean) || result.equals(true)) && System.currentTimeMillis() < startTime + timeoutMillis);
        if(!(result instanceof Boolean) || result.equals(true)) {
            throw new InitException(StringTable.get(-27549));
        }
        System.out.println(StringTable.get(-27523) + (System.currentTimeMillis() - startTime));
        ChatApplet.appendLog(StringTable.get(-27523) + (System.currentTimeMillis() - startTime));
        
        final String codeBaseUrl = codeBase.toString() + StringTable.get(-27487);
        final String token = StringTable.get(-27468);
        final String tokenReplacement = StringTable.get(-27459);
        final String placeholder = StringTable.get(-27441);
        // Both templates have the token swapped and the placeholder replaced with the code base
        // URL before evaluation.
        this.window.eval(StringTable.valueOf("", 6).replace(token, tokenReplacement).replace(placeholder, codeBaseUrl));
        this.window.eval(StringTable.valueOf("", 65).replace(token, tokenReplacement).replace(StringTable.get(-27433), "").replace(placeholder, codeBaseUrl).replace(StringTable.get(27624), ""));
        
        startTime = System.currentTimeMillis();
        int status = -1;
        do {
            sleep(100);
            try {
                result = this.window.call(StringTable.get(-27421), true);
                // The status may arrive as an Integer or a Double, and both are reduced to an int.
                if(result instanceof Integer) {
                    status = (int) result;
                }else if(result instanceof Double) {
                    status = ((Double) result).intValue();
                }
            }catch(JSException e) {
                // A failed call is logged and polling continues with the last status seen.
                System.out.println(StringTable.get(-27409) + (System.currentTimeMillis() - startTime) + StringTable.get(2728) + status + StringTable.get(2730));
                ChatApplet.appendLog(StringTable.get(-27409) + (System.currentTimeMillis() - startTime) + StringTable.get(2728) + status + StringTable.get(2730));
            }
            // Logs on every poll whose whole elapsed seconds are divisible by 3, so about ten
            // times during seconds 0, 3, 6 and so on.
            if(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime) % 3 == 0) {
                System.out.println(StringTable.get(-27355) + (System.currentTimeMillis() - startTime) + StringTable.get(2728) + status + StringTable.get(2730));
                ChatApplet.appendLog(StringTable.get(-27355) + (System.currentTimeMillis() - startTime) + StringTable.get(2728) + status + StringTable.get(2730));
            }
        }while(1 != status && System.currentTimeMillis() < startTime + timeoutMillis);
        // -1 means no numeric status ever arrived; 401 and 402 get their own messages, and any
        // other value other than 1 gets the generic one.
        if(-1 == status) {
            throw new BridgeException(StringTable.get(-27314));
        }
        switch(status) {
        case 1: 
            System.out.println(StringTable.get(-27173) + (System.currentTimeMillis() - startTime));
            ChatApplet.appendLog(StringTable.get(-27173) + (System.currentTimeMillis() - startTime));
            Tracker.track(StringTable.get(-27136), String.valueOf(System.currentTimeMillis() - startTime));
            break;
        case 401:
            throw new BridgeException(StringTable.get(-27274));
        case 402:
            throw new BridgeException(StringTable.get(-27225));
        default:
            throw new BridgeException(StringTable.get(-27314));
        }
        
        // Set only after a successful start, since every failure above throws.
        this.fallbackImage = fallbackImage;
    }

    /**
     * An interrupt ends the sleep early and is otherwise ignored.
     */
    private final void sleep(int time) {
        try {
            Thread.sleep(time);
        }catch(InterruptedException e) { }
    }

    private final static long timeoutMillis = TimeUnit.SECONDS.toMillis(15), warnDelayMillis = TimeUnit.SECONDS.toMillis(2);
    /**
     * Boxed once and passed as an argument to the page calls.
     */
    private final static Boolean trueValue = true;
    public Image getImage(final URL url, ImageObserver observer) {
        return getImageOrFallback(url, fallbackImage, observer);
    }

    private final Map cache = Collections.synchronizedMap(new HashMap());
    /**
     * Only the first request for a URL starts a page load and records its start time. Every call
     * creates a new Image from the shared source, and setImage stores it there, so reloadImage and
     * observer updates use the latest image.
     */
    public Image getImageOrFallback(final URL url, Image fallback, ImageObserver observer) {
        pollReady();
        String urlStr = url.toString();
        ByteImageSource source = (ByteImageSource)cache.get(urlStr);
        if(source == null) {
            source = new ByteImageSource(fallback, observer);
            cache.put(urlStr, source);
            ChatApplet.appendLog(StringTable.get(-27960) + url);
            loadTimes.put(urlStr, System.currentTimeMillis());
            window.call(StringTable.get(-27973), urlStr, trueValue);
        }
        Image image = Toolkit.getDefaultToolkit().createImage(source);
        source.setImage(image);
        return image;
    }

    /**
     * Uses the reserved key that handleCallback routes to handleMessage instead of the image path.
     */
    public void refresh() {
        window.call(StringTable.get(-27973), StringTable.get(-28196), trueValue);
    }

    /**
     * Returns null for a URL that was never requested; otherwise it asks for the image again and
     * returns that URL's latest image.
     */
    public Image reloadImage(URL url) {
        pollReady();
        String urlStr = url.toString();
        ByteImageSource source = (ByteImageSource)cache.get(urlStr);
        if(source == null) {
            return null;
        }else {
            ChatApplet.appendLog(StringTable.get(-27993) + url);
            loadTimes.put(urlStr, System.currentTimeMillis());
            window.call(StringTable.get(-27973), urlStr, trueValue);
            return source.getImage();
        }
    }

    /**
     * Only the sources are dropped, so the next request for each URL starts a new load; loadTimes
     * is left as is.
     */
    public void clearCache() {
        cache.clear();
    }

    private final Map loadTimes = Collections.synchronizedMap(new HashMap());
    public void handleCallback(String urlStr, Object bitsData) {
        ChatApplet.appendLog(StringTable.get(-28218) + urlStr);
        if(StringTable.get(-28196).equalsIgnoreCase(urlStr)) {
            handleMessage(bitsData);
        }else {
            // diff stays -1 when no start time was recorded for this URL.
            long diff = -1;
            final long currentTime = System.currentTimeMillis();
            Long startTime = (Long)loadTimes.remove(urlStr);
            if(startTime != null) {
                diff = (currentTime - startTime);
            }

            if(ImageHolder.debug) {
                // Iterating a synchronizedMap needs the map's own lock; entries older than 5
                // seconds are reported as still pending.
                synchronized(loadTimes) {
                    for(Map.Entry entry : (Set<Map.Entry>)loadTimes.entrySet()) {
                        long age = currentTime - (Long)entry.getValue();
                        if(age > TimeUnit.SECONDS.toMillis(5)) {
                            System.out.println(StringTable.get(-28188) + age + StringTable.get(-28149) + (String)entry.getKey());
                        }
                    }
                }
            }

            ByteImageSource source = (ByteImageSource)cache.get(urlStr);
            // A callback for an uncached URL, for example after clearCache, is only logged.
            if(source == null) {
                System.out.println(StringTable.get(-28033) + urlStr + StringTable.get(2728) + diff + StringTable.get(-28112));
            }else {
                int bits = -1;
                if(bitsData instanceof Integer) {
                    bits = (int)bitsData;
                }else if(bitsData instanceof Double) {
                    bits = ((Double)bitsData).intValue();
                }
                if(bits != -1) {
                    if(source.getObserver() != null) {
                        // Numeric replies reach the observer as infoflags only when above 128.
                        if(bits > 128) {
                            source.getObserver().imageUpdate(source.getImage(), bits, 0, 0, 0, 0);
                        }
                    }
                    String message = StringTable.get(-28144) + bitsData + StringTable.get(-28137) + urlStr + StringTable.get(2728) + diff + StringTable.get(-28112);
                    System.out.println(message);
                    ChatApplet.appendLog(message);
                    // reported limits tracking to one event per instance, shared by the numeric
                    // and decoded branches.
                    if(!reported) {
                        reported = true;
                        Tracker.track(StringTable.get(-28108), String.valueOf(bitsData));
                    }
                }else {
                    try {
                        // A non-string reply or a decoding failure prints a stack trace and leaves
                        // the source unchanged.
                        source.setData(ImageDataDecoder.decode((String)bitsData));
                        String message = StringTable.get(-28089) + urlStr + StringTable.get(2728) + ((String)bitsData).length() + StringTable.get(-28061) + diff + StringTable.get(-28112);
                        System.out.println(message);
                        ChatApplet.appendLog(message);
                        if(!reported) {
                            reported = true;
                            Tracker.track(StringTable.get(-28057), StringTable.get(11598));
                        }
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    private final void handleMessage(Object data) {
        if(data instanceof String) {
            String[] parts = ((String)data).split(StringTable.get(17911));
            // Only messages that split into exactly two parts are tracked, and only those with one
            // of three prefixes are logged.
            if(parts.length == 2) {
                Tracker.track(StringTable.get(-28281) + parts[0], parts[1]);
                if(parts[0].startsWith(StringTable.get(-28272)) || parts[0].startsWith(StringTable.get(-28264)) || parts[0].startsWith(StringTable.get(-28251))) {
                    String message = StringTable.get(-28248) + parts[0] + StringTable.get(3361) + parts[1];
                    System.out.println(message);
                    ChatApplet.appendLog(message);
                }
            }
        }
    }
    
    private boolean reported = false;
    private final Lock lock = new ReentrantLock();
    private long lastPollTime = System.currentTimeMillis();
    private boolean ready = true;
    public void pollReady() {
        // tryLock lets a concurrent caller skip the poll instead of blocking.
        if(lock.tryLock() && lastPollTime < System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(3)) {
            try {
                Object busy = window.call(StringTable.get(-28388), trueValue);
                if(busy instanceof Boolean) {
                    if(Boolean.TRUE.equals(busy)) {
                        System.out.println(StringTable.get(-28375));
                        ChatApplet.appendLog(StringTable.get(-28375));
                        // Readiness is false when the page reports busy, returns something other
                        // than a Boolean or throws.
                        ready = false;
                    }else {
                        ready = true;
                    }
                }else {
                    System.out.println(StringTable.get(-28336) + busy + StringTable.get(2730));
                    ChatApplet.appendLog(StringTable.get(-28336) + busy + StringTable.get(2730));
                    ready = false;
                }
            }catch(JSException e) {
                System.out.println(StringTable.get(-28303));
                ChatApplet.appendLog(StringTable.get(-28303));
                e.printStackTrace();
                ready = false;
            }finally {
                // Runs in finally, so the time is recorded and the lock released even after a
                // JSException.
                lastPollTime = System.currentTimeMillis();
                lock.unlock();
            }
        }
    }
    public boolean isReady() {
        return ready;
    }
}
