// Stand-in for the host game server API (not the real one): only the members RegionForSale and the stand-in console call.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** runs tasks on a timer thread at 20 ticks a second; a run holds the server lock, as console lines do */
public class BukkitScheduler {
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "stand-in scheduler");
		t.setDaemon(true);
		return t;
	});
	private final List<Object[]> tasks = new ArrayList<Object[]>(); // { plugin, future }
	private int lastId;

	/** a disabled plugin can't register tasks, as on the host */
	public synchronized int scheduleAsyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		if (!plugin.isEnabled())
			throw new IllegalStateException("Plugin attempted to register task while disabled");
		Object lock = Bukkit.getServer();
		ScheduledFuture<?> future = timer.scheduleAtFixedRate(() -> {
			synchronized (lock) {
				try {
					task.run();
				} catch (RuntimeException e) {
					Bukkit.getServer().getLogger().log(Level.SEVERE, "Task of " + plugin.getName() + " failed", e);
				}
			}
		}, delay * 50, period * 50, TimeUnit.MILLISECONDS);
		tasks.add(new Object[] { plugin, future });
		return ++lastId;
	}

	public synchronized void cancelTasks(Plugin plugin) {
		for (Object[] task : tasks)
			if (task[0] == plugin)
				((ScheduledFuture<?>) task[1]).cancel(false);
		tasks.removeIf(task -> task[0] == plugin);
	}

	public void shutdown() {
		timer.shutdownNow();
	}
}
