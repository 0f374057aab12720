import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SMS purchase where the billing pays: the test-only sms:// connection (among the tests alone)
 * is switched on, so every message goes out and the money is added.
 */
public class SmsPaidTest
{
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        PurchaseTest.play();
    }

    @Test
    public void smsPurchasePaid() throws Exception
    {
        int money = BattleState.money;
        MenuPanel panel = PurchaseTest.openPurchase();
        PurchaseTest.key(-5); // 短信购买
        assertEquals("[发送短信]", PurchaseTest.buttons(panel));
        org.microemu.cldc.sms.Connection.paying = true;
        try
        {
            PurchaseTest.key(-5);
            PurchaseTest.waitBack();
        } finally
        {
            org.microemu.cldc.sms.Connection.paying = false;
        }
        assertEquals("购买成功", PurchaseTest.boxText());
        assertEquals(money + 5000, BattleState.money);
        // smsTimes messages of the product's code to its service number
        assertEquals("[sms://" + GameData.smsSenders[0] + "|" + GameData.smsCodes[0] + "]", org.microemu.cldc.sms.Connection.sent.toString());
    }
}
