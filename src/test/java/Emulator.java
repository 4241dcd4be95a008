/*
 * Boots MicroEmulator's device layer without a window so that the game's LCDUI, fonts and record
 * stores can be used from plain JUnit. boot builds an EmulatorContext of headless parts, then
 * hands it, the command-line style parameters and the default device description to
 * Common.initParams, which sets up the device.
 */
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Sets up MicroEmulator's 240x320 device headless, without a MIDlet, the way
 * org.microemu.app.Headless does before it starts one: fonts, images, Graphics and an in-memory
 * RecordStore work afterwards. Tests call boot() first; it runs once per JVM.
 */
public class Emulator {
    /**
     * Shared by every test class in the JVM, so the device is set up at most once.
     */
    private static boolean booted;

    /**
     * Synchronized so that two tests starting together cannot both pass the check and initialise
     * twice.
     */
    public static synchronized void boot() {
        if (booted) {
            return;
        }
        // Set before any emulator part is created so that AWT-based classes load in headless mode.
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            // Each part is made once with the context and returned on every call, so the device
            // always sees the same display, input and fonts.
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Device files such as the device.xml below are looked up on the test classpath.
                return Emulator.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        List<String> params = new ArrayList<String>();
        // An in-memory record store keeps saves from reaching disk and from leaking between runs.
        params.add("--rms");
        params.add("memory");
        params.add("--resizableDevice");
        params.add("240");
        params.add("320");
        new Common(context).initParams(params,
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // Set only after initParams returns, so if it throws, the next call tries again.
        booted = true;
    }
}
