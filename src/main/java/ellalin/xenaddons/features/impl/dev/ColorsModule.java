package ellalin.xenaddons.features.impl.dev;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.settings.ColorSetting;
import ellalin.xenaddons.utils.KotlinGuiBridge;

public class ColorsModule extends Module {
	public final ColorSetting menuColor = new ColorSetting("Menu Color", 0xFFA020F0);
	/**
	 * A single daemon thread, so a pending color apply never keeps the JVM running.
	 */
	private static final ScheduledExecutorService COLOR_APPLY_EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "xenaddons-color-apply");
		t.setDaemon(true);
		return t;
	});
	private final AtomicInteger colorChangeToken = new AtomicInteger(0);
	private volatile int lastAppliedColor;
	
	public ColorsModule() {
		super("Colors", "Change the GUI theme color", Category.DEV);
		
		menuColor.expanded = true;
		menuColor.setListener(this::applyMenuColorWithDelay);
		
		registerSetting(menuColor);
		// The stored color is applied once at construction, with no delay.
		lastAppliedColor = menuColor.getValue();
		KotlinGuiBridge.applyMenuPrimary(lastAppliedColor);
	}
	
	private void applyMenuColorWithDelay(Integer newColor) {
		if (newColor == null) return;
		// Only the most recent change is applied once the delay has passed, so going back to the
		// applied color also drops a change still pending.
		final int token = colorChangeToken.incrementAndGet();
		// The color that is already applied needs no task. The int comparison unboxes newColor
		// after the null check.
		if (newColor == lastAppliedColor) return;
		// For example, changes at 0 s and 1 s leave only the second one, which applies at 3 s.
		COLOR_APPLY_EXECUTOR.schedule(() -> {
			if (token != colorChangeToken.get()) return;
			// Applied on the client thread, and lastAppliedColor is only written there.
			mc.execute(() -> {
				KotlinGuiBridge.applyMenuPrimary(newColor);
				lastAppliedColor = newColor;
			});
		}, 2L, TimeUnit.SECONDS);
	}
	
	public int getColor() {
		return menuColor.getValue();
	}
}
