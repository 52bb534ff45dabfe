package com.nordetra.android.wlandialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.igexin.sdk.PushManager;
import com.nordetra.android.wlandialer.util.ProvinceMapper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WlanApplicationTest {

	@Test
	public void startRunsEveryStep() {
		WlanApplication app = (WlanApplication) RuntimeEnvironment.getApplication();
		assertSame(app, WlanApplication.getInstance());
		// onCreate's one try block logs its exception through LogTool ("wlandialer") and skips the steps after it.
		// Other tests' threads may log under that tag meanwhile: only an exception thrown within onCreate counts.
		List<Throwable> failures = ShadowLog.getLogsForTag("wlandialer").stream().map(log -> log.throwable)
				.filter(thrown -> thrown != null && Arrays.stream(thrown.getStackTrace()).anyMatch(frame ->
						frame.getClassName().equals(WlanApplication.class.getName()) && frame.getMethodName().equals("onCreate")))
				.collect(Collectors.toList());
		assertTrue("onCreate failed: " + failures, failures.isEmpty());
		// the provinces come from the pmap.xml asset; the push client id from the step before the last
		assertEquals(7, ProvinceMapper.getInstance().getProvinces().size());
		assertNotNull(PushManager.getInstance().getClientid(app));
	}
}
