/*
 * Checks the NetUtils helpers against fixed inputs: Base64, MD5 as uppercase hex, form-style URL
 * encoding and decoding, and AES encryption that reads its key from the engine.aes.key system
 * property. clearKey runs after each test, so the key set in the AES test does not reach later
 * tests in the same JVM.
 */
package com.minelor.spartanwar.utils.network;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: the encoders and the AES that the engine and the HTTP code use. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {
    @After
    public void clearKey() {
        System.clearProperty("engine.aes.key");
    }

    @Test
    public void encodersGiveStandardValues() {
        assertEquals("aGVsbG8gd29ybGQ=", NetUtils.encodeBase64("hello world"));
        assertEquals("5EB63BBBE01EEED093CB22BB8F5ACDC3", NetUtils.md5Encode("hello world"));
        // A space becomes "+", while "&" and "=" are percent-escaped; the decode on the next line
        // reverses each of these.
        assertEquals("a+b%26c%3Dd", NetUtils.urlEncode("a b&c=d"));
        assertEquals("a b&c=d", NetUtils.urlDecode("a+b%26c%3Dd"));
    }

    @Test
    public void aesRoundTripsWithRunKeyAndGivesEmptyWithout() {
        // With no key property set, both encrypt and decrypt answer with an empty string instead
        // of throwing.
        assertEquals("", NetUtils.aesDefaultEncrypt("{\"gold\":5}", null));
        assertEquals("", NetUtils.aesDefaultDecrypt("AAAAAAAAAAAAAAAAAAAAAA==".getBytes()));
        System.setProperty("engine.aes.key", "test-made-up-key");
        // The property key is 16 characters long. The encrypted text comes back URL-encoded, so
        // the round trip below URL-decodes it before decrypting.
        String sent = NetUtils.aesDefaultEncrypt("{\"gold\":5}", "");
        assertNotEquals("", sent);
        assertEquals("{\"gold\":5}", NetUtils.aesDefaultDecrypt(NetUtils.urlDecode(sent).getBytes()));
        // Text encrypted with the second argument "other-made-up-ky" does not decrypt under the
        // property key, and decrypt then answers empty.
        assertEquals("", NetUtils.aesDefaultDecrypt(NetUtils.urlDecode(NetUtils.aesDefaultEncrypt("{}", "other-made-up-ky")).getBytes()));
    }
}
