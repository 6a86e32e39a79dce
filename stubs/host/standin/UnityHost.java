// Stand-in for the Unity host program (not rebuilt): starts Android under Robolectric as Unity would
// (GlobalApplication, UnityActivity), starts the backend stand-in and points the JVM's proxy at it, then calls one
// wrapper method per line of standard input ("Wrapper.Method arg1 arg2 ...", "" for an empty string) as Unity's
// CallStatic does. UnityPlayer prints each UnitySendMessage line.
package standin;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.syvitia.sdk.unity.UnityActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(UnityHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendServer.startAndProxy();
        installPlayServices();
        Robolectric.buildActivity(UnityActivity.class).setup();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                call(line.trim());
                settle();
            }
        }
    }

    /** The device carries Google Play services, as FCM push needs. */
    public static void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /** Calls "Wrapper.Method args..." on com.syvitia.sdk.unity.Wrapper, converting the arguments as CallStatic does. */
    public static void call(String line) throws Exception {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        String[] target = words.remove(0).split("\\.");
        Class<?> wrapper = Class.forName("com.syvitia.sdk.unity." + target[0]);
        // Here a method is picked by name and argument count alone, and the first match wins.
        // Unity's CallStatic picks it by the signature of the passed argument types, so overloads
        // with the same count are told apart there.
        for (Method method : wrapper.getMethods()) {
            if (method.getName().equals(target[1]) && method.getParameterCount() == words.size()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(types[i], words.get(i));
                }
                method.invoke(null, values);
                return;
            }
        }
        throw new NoSuchMethodException(line);
    }

    private static Object convert(Class<?> type, String word) {
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        if (type == float.class) return Float.parseFloat(word);
        if (type == double.class) return Double.parseDouble(word);
        return word;
    }

    /** Runs the main looper until the SDK's background work and messages have been quiet for a while (at most 30 s). */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        int seen = UnityPlayer.messages.size();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            if (UnityPlayer.messages.size() != seen || !shadowOf(Looper.getMainLooper()).isIdle()) {
                seen = UnityPlayer.messages.size();
                quietSince = System.currentTimeMillis();
            }
        }
    }
}
