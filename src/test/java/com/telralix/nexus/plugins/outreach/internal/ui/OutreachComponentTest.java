/*
 * Checks that OutreachComponent.readStatus gives null while the fixture is unmanaged and the id of
 * the UK bundle after fx.manage(). The locale comes from a mocked servlet request that is bound to
 * the thread through WebContextManager. The binding is cleared after each test so it cannot reach
 * other tests on the same thread.
 */
package com.telralix.nexus.plugins.outreach.internal.ui;

import com.softwarementors.extjs.djn.servlet.ssm.WebContextManager;
import com.telralix.nexus.plugins.outreach.Outreach.User;
import com.telralix.nexus.plugins.outreach.OutreachFixture;
import com.telralix.nexus.plugins.outreach.internal.OutreachHelper;
import com.telralix.nexus.plugins.outreach.internal.outreach.SonatypeOutreach;

import java.util.Collections;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.sonatype.nexus.security.SecuritySystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class OutreachComponentTest
{
  @Rule
  public final OutreachFixture fx = new OutreachFixture();

  @After
  public void unbind() {
    WebContextManager.bind(null);
  }

  @Test
  public void readStatusGivesTheBundleIdWhileEnabled() throws Exception {
    fx.serve("en", "none", "index.html", "hi");
    HttpServletRequest request = mock(HttpServletRequest.class);
    when(request.getLocales()).thenReturn(Collections.enumeration(Collections.singletonList(Locale.UK)));
    WebContextManager.bind(request);
    SonatypeOutreach outreach = fx.outreach();
    OutreachComponent component = new OutreachComponent(new SecuritySystem(), outreach, new OutreachHelper(fx.registry));
    assertNull(component.readStatus());
    // The fixture records no requests while readStatus answers null.
    assertEquals(0, fx.requests.size());

    fx.manage();
    assertEquals(outreach.getPageBundle(User.NONE, Locale.UK).getId(), component.readStatus());
  }
}
