/*
 * Feeds key/value pairs through parse and checks the PushData fields it yields: the mapped fields,
 * the buttons with their foreground and background actions, the open target, the silent-push keys
 * and the leftover extraFields. It also pins down the fallbacks for empty or unreadable values,
 * and when isMessageValid holds.
 */
package com.melrerel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/**
 * The keys of a data message become the PushData that the notification creators,
 * the tap handling and the receivers read.
 */
public class PushDataFactoryTest extends PushSdkTest {

    @Test
    public void dataKeysBecomeThePushData() {
        PushData p = parse("p", "4601", "push_title", "Title", "alert", "Text", "big_text_body", "Long text",
                "sound", "bell.mp3", "category", "yesno", "buttons", BUTTONS, "type", "video",
                "ios_apx_media", "https://cdn.example/v.mp4", "badge", "3", "lc", "de",
                "sendout_id", "91", "customer_id", "5");

        assertEquals(4601, p.id);
        assertEquals("Title", p.title);
        assertEquals("Text", p.alert);
        assertEquals("Long text", p.bigText);
        assertEquals("bell.mp3", p.sound);
        assertEquals("yesno", p.category);
        assertEquals("video", p.type);
        assertEquals("https://cdn.example/v.mp4", p.iosApxMedia);
        assertEquals(3, p.badgeNumber);
        assertEquals("de", p.language);
        assertFalse("not silent", p.contentAvailable);
        assertNull(p.actionUri);
        assertEquals(2, p.buttonList.size());
        // A button's foreground action is its target followed by the name of the key that chose
        // it, here the apx_dpl suffix; a button without a target gets apx_destroy_push instead.
        assertEquals("shop/offerapx_dpl", p.buttonList.get(0).getFgAction().getOneAction());
        assertEquals("likes_offer", p.buttonList.get(0).getBgActions().get(0).getName());
        assertEquals("tag", p.buttonList.get(0).getBgActions().get(0).getType());
        assertEquals("a button without a target dismisses", "apx_destroy_push", p.buttonList.get(1).getFgAction().getOneAction());
        // only the keys no field reads are extra fields
        Map<String, String> extras = new HashMap<>();
        extras.put("sendout_id", "91");
        extras.put("customer_id", "5");
        assertEquals(extras, p.extraFields);
        assertTrue(p.isMessageValid());
    }

    @Test
    public void openTargetIsTheFirstTargetKeyWithItsName() {
        assertEquals("http://shop.example/saleapx_url", parse("alert", "a", "apx_url", "shop.example/sale").actionUri.toString());
        assertEquals("https://shop.example/pageapx_url_internal", parse("alert", "a", "apx_url_internal", "https://shop.example/page").actionUri.toString());
        assertEquals("com.shopapx_aid", parse("alert", "a", "apx_aid", "com.shop").actionUri.toString());
        assertEquals("17apx_inbox", parse("alert", "a", "apx_inbox", "17").actionUri.toString());

        PushData both = parse("alert", "a", "apx_dpl", "shop/offer", "apx_url", "shop.example");
        assertEquals("the deep link comes first", "shop/offerapx_dpl", both.actionUri.toString());
        // The second target key is not used as the open target and stays in extraFields.
        assertEquals("shop.example", both.extraFields.get("apx_url"));
    }

    @Test
    public void missingOrUnreadableValuesFallBack() {
        // A non-numeric p gives id 0, empty strings give null, and an unreadable badge gives -1.
        PushData p = parse("p", "x", "push_title", "", "category", "", "badge", "three");
        assertEquals(0, p.id);
        assertNull(p.title);
        assertNull(p.category);
        assertEquals(-1, p.badgeNumber);
        assertNull(p.buttonList);
        assertNull(p.type);
        assertFalse("a push without alert shows nothing", p.isMessageValid());
    }

    @Test
    public void silentKeysMarkASilentPush() {
        PushData p = parse("content_available", "TRUE", "silent_type", "sys_set_alias", "silent_data", "me");
        assertTrue(p.contentAvailable);
        assertEquals("sys_set_alias", p.silentType);
        assertEquals("me", p.silentData);
        // "TRUE" marks a silent push, but "1" does not.
        assertFalse(parse("content_available", "1").contentAvailable);
    }
}
