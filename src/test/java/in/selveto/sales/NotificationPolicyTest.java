/*
 * Calls NotificationPolicy's two decisions as plain functions, with no Android runtime. In these
 * cases shouldShowIntroduction is true only with both flags false, and chooseSetupStep gives NONE
 * only where its last two flags are true. With every flag false, 33 leads to REQUEST_PERMISSION
 * but 32 leads to OPEN_SETTINGS.
 */
package in.selveto.sales;

import static in.selveto.sales.NotificationPolicy.chooseSetupStep;
import static in.selveto.sales.NotificationPolicy.shouldShowIntroduction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import in.selveto.sales.NotificationPolicy.SetupStep;

import org.junit.Test;

public class NotificationPolicyTest {
  @Test public void introductionAndSetupStepFollowEachBranch() {
    assertTrue(shouldShowIntroduction(false, false));
    assertFalse(shouldShowIntroduction(true, false));
    assertFalse(shouldShowIntroduction(false, true));

    assertEquals(SetupStep.NONE, chooseSetupStep(34, false, true, true));
    assertEquals(SetupStep.REQUEST_PERMISSION, chooseSetupStep(33, false, false, false));
    assertEquals(SetupStep.OPEN_SETTINGS, chooseSetupStep(32, false, false, false));
    assertEquals(SetupStep.OPEN_SETTINGS, chooseSetupStep(34, true, false, false));
    assertEquals(SetupStep.OPEN_SETTINGS, chooseSetupStep(34, false, false, true));
  }
}
