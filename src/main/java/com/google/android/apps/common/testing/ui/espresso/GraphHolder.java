package com.google.android.apps.common.testing.ui.espresso;

import com.google.android.apps.common.testing.testrunner.UsageTrackerRegistry;
import com.google.android.apps.common.testing.ui.espresso.base.BaseLayerModule;
import com.google.android.apps.common.testing.ui.espresso.base.IdlingResourceRegistry;
import com.google.common.base.Preconditions;

import dagger.Module;
import dagger.ObjectGraph;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the single process-wide object graph, set at most once, either by initialize or lazily by
 * graph().
 */
public final class GraphHolder {
  private static final AtomicReference<GraphHolder> instance =
      new AtomicReference<GraphHolder>(null);

  private final ObjectGraph graph;

  private GraphHolder(ObjectGraph objectGraph) {
    this.graph = Preconditions.checkNotNull(objectGraph);
  }

  /** Returns an {@link ObjectGraph} which can be used to inject various components. */
  static ObjectGraph graph() {
    GraphHolder holder = instance.get();
    if (null == holder) {
      holder = new GraphHolder(ObjectGraph.create(EspressoModule.class));
      // Only the thread that wins this swap publishes its graph and records usage; a thread that
      // loses discards the graph it built and returns the winner's, so every caller sees one
      // graph.
      if (instance.compareAndSet(null, holder)) {
        UsageTrackerRegistry.getInstance().trackUsage("Espresso");
        return holder.graph;
      } else {
        return instance.get().graph;
      }
    } else {
      return holder.graph;
    }
  }

  /**
   * Initialize with custom set of dagger modules. This must  be called before any other call to Android Application Testing Utilities methods are made.

   * @param  modules - custom set of modules for this instance
   * @throws IllegalStateException if library was already initialized.
   * @see Module
   */
  public static void initialize(Object... modules) {
    Preconditions.checkNotNull(modules);
    Object[] modulesWithBase = new Object[modules.length + 1];
    // The base module always goes first; custom modules follow it in the order given.
    modulesWithBase[0] = EspressoModule.class;
    System.arraycopy(modules, 0, modulesWithBase, 1, modules.length);
    GraphHolder holder = new GraphHolder(ObjectGraph.create(modulesWithBase));
    // Fails after any graph has been published, including the default one created lazily by
    // graph(), so this has to run before the first graph() call.
    Preconditions.checkState(instance.compareAndSet(null, holder), "Espresso already initialized.");
  }

  @Module(includes = BaseLayerModule.class, injects = IdlingResourceRegistry.class)
  static class EspressoModule {}
}
