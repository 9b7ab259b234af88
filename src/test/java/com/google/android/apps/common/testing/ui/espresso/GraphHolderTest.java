/*
 * Expects GraphHolder.initialize to build one ObjectGraph that graph() returns each time, that
 * graph to supply an IdlingResourceRegistry, and a second initialize to throw
 * IllegalStateException.
 */
package com.google.android.apps.common.testing.ui.espresso;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.android.apps.common.testing.ui.espresso.base.IdlingResourceRegistry;

import dagger.ObjectGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphHolderTest {

  @Test
  public void oneGraphInjectsTheRegistryAndRefusesASecondInitialize() {
    GraphHolder.initialize();
    ObjectGraph graph = GraphHolder.graph();
    assertSame(graph, GraphHolder.graph());
    assertNotNull(graph.get(IdlingResourceRegistry.class));
    // Reaching fail means the second call was accepted; only IllegalStateException counts as the
    // expected refusal.
    try {
      GraphHolder.initialize();
      fail("a second initialize must be refused");
    } catch (IllegalStateException expected) {
    }
  }
}
