/*
 * Robolectric tests of the tracker against the Loopback server. Each test clears the tracker's
 * static instance, makes sure the server is running and empties its recorded requests. It then
 * produces hits and inspects the /hit.xitif URLs the server received, in arrival order. The tests
 * cover four cases. The first is the keys carried by one screen hit. The second is queueing hits
 * while offline and replaying them in order. The third is how a missing network maps to the
 * offline channel. The last is how a long URL is split into numbered parts that share one id.
 */
package com.a.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalnoren.player.Loopback;
import com.dalnoren.player.app.DalnorenApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class TagTrackerTest {

    private DalnorenApp app;

    @Before
    public void setUp() throws Exception {
        // TagTracker keeps its first instance (and that test's context) for the JVM: start afresh.
        Field instance = TagTracker.class.getDeclaredField("instance");
        // The field is private, so access must be opened first; the null target works because the
        // field is static.
        instance.setAccessible(true);
        instance.set(null, null);
        app = (DalnorenApp) RuntimeEnvironment.getApplication();
        // start does nothing when the server is already up. The request list is static, so
        // clearing it keeps hits from earlier tests out of this one.
        Loopback.start();
        Loopback.requests.clear();
    }

    /** The tracking hits the server got whose url holds the given text, in arrival order. */
    private static List<String> hits(String with) {
        List<String> found = new ArrayList<>();
        // Iterating a synchronized list needs its lock held, or a server thread adding a request
        // meanwhile can throw ConcurrentModificationException.
        synchronized (Loopback.requests) {
            for (String r : Loopback.requests) if (r.startsWith("/hit.xitif?") && r.contains(with)) found.add(r);
        }
        return found;
    }

    private static TrackingParams screen(String placement) {
        TrackingParams params = new TrackingParams();
        params.setPlacement(placement);
        return params;
    }

    @Test
    public void screenShownInAppSendsOneHitWithSiteDeviceAndLaunchKeys() throws Exception {
        // Records an installer package for the app, which the hit is later expected to carry as
        // refstore.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        DalnorenApp.trackScreen(activity, "/tracked-screen");

        // Polls for up to 10 s while running the main looper; %2F is the encoded slash of the
        // screen path.
        assertTrue(Loopback.await(() -> !hits("p=%2Ftracked-screen").isEmpty(), 10000));
        // The extra wait gives a second copy of the hit time to arrive, so the count of exactly
        // one means something.
        Thread.sleep(300);
        List<String> hits = hits("p=%2Ftracked-screen");
        assertEquals(1, hits.size());
        String url = hits.get(0);
        // The site key must lead the query, followed by vtag with the tracker's own constant.
        assertTrue(url, url.startsWith("/hit.xitif?s=000000&vtag=" + TagTracker.__vtag));
        for (String part : new String[] {"&s2=0", "&lng=", "&mdl=", "&os=[android]-[", "&mfmd=", "&r=",
                "&apvr=[1.0]", "&cn=", "&ts=", "&hl=", "&lch=1", "&refstore=com.android.vending", "&fld=", "&dslu=0"}) {
            assertTrue(part + " in " + url, url.contains(part));
        }
    }

    @Test
    public void unsendableHitsAreQueuedThenSentFirstInOrderAndDeleted() throws Exception {
        // Required offline mode, with the checks that follow, expects hits that cannot be sent to
        // be kept in the task table.
        TagTracker.init(app, "logc000", "000000", "0").offlineMode = OfflineMode.OfflineModeRequired;
        TaskDatabase table = new TaskDatabase(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network infos are kept so they can be restored once the no-network step ends.
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // No network: the hit is stored, not sent, though the server is up.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        screen("q-one").sign();
        // The hit is expected as one stored task even though the server is running.
        assertTrue(Loopback.await(() -> table.getTasks().size() == 1, 10000));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);

        // Network back, server down: the stored hit fails, so the new one is stored behind it.
        Loopback.stop();
        try {
            screen("q-two").sign();
            assertTrue(Loopback.await(() -> table.getTasks().size() == 2, 10000));
        } finally {
            Loopback.start();
        }
        // Neither stored hit has reached the server yet.
        assertTrue(hits("p=q-").isEmpty());

        screen("q-three").sign();
        // The step is done only when the new hit has arrived and the table is empty, meaning every
        // stored hit was sent and deleted.
        assertTrue(Loopback.await(() -> hits("p=q-three").size() == 1 && table.getTasks().isEmpty(), 10000));
        List<String> hits = hits("p=q-");
        assertEquals(3, hits.size());
        String[] order = {"p=q-one", "p=q-two", "p=q-three"};
        for (int i = 0; i < 3; i++) assertTrue(hits.get(i), hits.get(i).contains(order[i]));
        // Only the two replayed hits, not the live third one, must carry the offline channel and
        // an olt key.
        for (int i = 0; i < 2; i++) {
            assertTrue(hits.get(i), hits.get(i).contains("cn=offline") && hits.get(i).contains("&olt="));
        }
    }

    @Test
    public void wifiOnlyDeviceWithWifiOffIsNotReachableAndReportedOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // A null mobile info models a device that has no mobile network at all.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        NetworkStatus status = new NetworkReachability(app).getNetworkStatus();
        assertEquals(NetworkStatus.NotReachable, status);
        TrackingParams params = screen("no-network");
        // Even with the Never mode, the test expects the NotReachable status alone to set the
        // channel to offline.
        params.updateNetworkState(OfflineMode.OfflineModeNever, status);
        assertEquals("offline", params.get(ParamKeys.CHANNEL));
    }

    @Test
    public void urlOver1600CharsGoesOutAsNumberedParts() throws Exception {
        TagTracker.init(app, "logc000", "000000", "0");
        TrackingParams params = screen("long");
        params.put("stc", "a,b");
        for (int i = 0; i < 30; i++) {
            IndexedEntry entry = new IndexedEntry();
            entry.put("pdt", "product " + i + " " + "x".repeat(37));
            params.entries.add(entry);
        }
        params.sign();

        // 37 makes the first part's parameters fill it to within a few characters of the limit.
        // Each part: the main part, then mh=<n>-<count>-<id>-, then its share of the parameters.
        Pattern mh = Pattern.compile("^/hit\\.xitif\\?s=000000&mh=(\\d+)-(\\d+)-(\\d+)-&");
        assertTrue(Loopback.await(() -> {
            List<String> parts = hits("&mh=");
            Matcher m = parts.isEmpty() ? null : mh.matcher(parts.get(0));
            // The wait ends once as many parts have arrived as the first one announces.
            return m != null && m.find() && parts.size() >= Integer.parseInt(m.group(2));
        }, 10000));
        Thread.sleep(300);
        List<String> parts = hits("&mh=");
        StringBuilder all = new StringBuilder();
        String id = null;
        for (int i = 0; i < parts.size(); i++) {
            String part = parts.get(i);
            Matcher m = mh.matcher(part);
            assertTrue(part, m.find());
            // Parts must arrive in order from 1, each stating the same total and carrying the same
            // id.
            assertEquals(String.valueOf(i + 1), m.group(1));
            assertEquals(String.valueOf(parts.size()), m.group(2));
            if (id == null) id = m.group(3);
            assertEquals(id, m.group(3));
            // The limit is checked on the full URL, with the scheme and tracking host put in front
            // of the recorded path.
            assertTrue(part, ("http://logc000.xiti.com" + part).length() <= 1600);
            // Starting at m.end() - 1 keeps the & before each part's first parameter, so the
            // joined parts read as one query.
            all.append(part.substring(m.end() - 1));
        }
        assertTrue(parts.size() >= 2);
        for (int i = 1; i <= 30; i++) {
            // Keys count from 1 while product text counts from 0. The trailing + keeps product+1
            // from matching inside product+10.
            String entry = "&pdt" + i + "=product+" + (i - 1) + "+";
            // Equal first and last positions mean the entry is never repeated across parts; the
            // next line requires it to be there at all.
            assertEquals(entry, all.indexOf(entry), all.lastIndexOf(entry));
            assertTrue(entry, all.indexOf(entry) >= 0);
        }
        // The comma in stc must arrive percent-encoded as %2C.
        assertTrue(all.toString(), all.indexOf("&p=long&") >= 0 && all.indexOf("&stc=a%2Cb") >= 0);
    }
}
