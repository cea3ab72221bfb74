package com.cyvelin.smartegg;

import android.content.Context;

import com.cyvelin.smartegg.batch_download_remoters.BrandforRemoterModelObject;
import com.cyvelin.smartegg.batch_download_remoters.RemoterModelObject;
import com.cyvelin.smartegg.bluetooth.SDunZipAlgorithmData;
import com.cyvelin.smartegg.bluetooth.v2.AIBLEClientCommandDataProcessor;
import com.cyvelin.smartegg.bluetooth.v2.AIBLEManager;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.BrandDBHelp;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.downloadRemoters.RemoterCodeModelObject;
import com.cyvelin.smartegg.login.LoginApiService;
import com.cyvelin.smartegg.login.UserParamsModel;
import com.cyvelin.smartegg.sync_download.UserRemoterModelObject;
import com.cyvelin.smartegg.transform.TransformAPiDB;
import com.cyvelin.smartegg.utils.AES256;
import com.cyvelin.smartegg.utils.EcoUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Rules the server and the egg rely on: the request sign, decrypting downloaded codes, IR framing. */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

    @After
    public void tearDown() {
        AIBLEManager.s_instance = null;
        RunConstant.user_id = "0";
    }

    private static String hex(String algorithm, String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("utf-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** users/login: the form carries every parameter and sign = MD5(SHA-1(k=v&... sorted by name)). */
    @Test
    public void loginFormCarriesSignOfItsSortedParams() throws Exception {
        FormBody form = new LoginApiService(new UserParamsModel("ann@example.com", "secret", "86")).getFormBody();

        Map<String, String> params = new TreeMap<>();
        for (int i = 0; i < form.size(); i++) {
            params.put(form.name(i), form.value(i));
        }
        String sign = params.remove("sign");
        assertEquals(Arrays.asList("login", "nation", "password"), new ArrayList<>(params.keySet()));
        assertEquals("c2VjcmV0", params.get("password"));
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            joined.append(joined.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        assertEquals(hex("MD5", hex("SHA-1", joined.toString())), sign);
    }

    private static RemoterCodeModelObject downloadedCode(String id, String irCode, String sendMethod) {
        RemoterCodeModelObject c = new RemoterCodeModelObject();
        c.id = id;
        c.code_group = "1";
        c.code_order = id.substring(id.length() - 1);
        c.name_en = "Power";
        c.ir_code = AES256.aes_encrypt_256(irCode);
        c.send_method = sendMethod;
        return c;
    }

    /** A downloaded remote (as AicoHttpTool stores a batch download): its codes are kept decrypted. */
    @Test
    public void downloadedRemoteIsStoredWithDecryptedCodes() throws Exception {
        DataLayerTest.resetDatabase();
        Context context = RuntimeEnvironment.getApplication();
        RunConstant.user_id = "7";
        UserRemoterModelObject userRemote = new UserRemoterModelObject();
        userRemote.id = "501";
        userRemote.remoter_id = "1001";
        userRemote.name = "Living room TV";
        userRemote.used_code_base_ids = "9001,9002";
        userRemote.color = "2.0";
        userRemote.updated_at = "1600000000";
        RemoterModelObject download = new RemoterModelObject();
        download.id = "1001";
        download.device_category_id = "2";
        download.brand = new BrandforRemoterModelObject();
        download.brand.id = "1";
        download.brand.name_en = "Aurelo";
        download.code_bases = Arrays.asList(downloadedCode("9001", "0102030405", "0"),
                downloadedCode("9002", "A6000000C1028345", "1"));

        Remoter remote = TransformAPiDB.transformRemoterApiModelToDB(userRemote, download, context);
        long rowId = RemoterDBHelp.getHelp(context).updateRemoter(remote);
        for (RemoterCodeModelObject downloaded : download.code_bases) {
            Code code = TransformAPiDB.transformCodeApiModelToDB(downloaded, userRemote.getId());
            code.setRemoter_id(rowId);
            CodeDBHelp.gethelp(context).updateCode(code);
        }

        assertEquals("Aurelo", BrandDBHelp.getHelp(context).getoneBrand("1").getEn_name());
        Remoter stored = RemoterDBHelp.getHelp(context).getRemoterByUserRemoterAndRemoterID("501", "1001");
        assertEquals(Long.valueOf(7), stored.getUser_id());
        List<Code> codes = CodeDBHelp.gethelp(context).getCodesWithRemoterPk("" + rowId);
        assertEquals(2, codes.size());
        for (Code code : codes) {
            boolean first = code.getCode_id() == 9001;
            assertEquals(first ? "0102030405" : "A6000000C1028345", code.getKey_value());
            assertEquals(!first, code.getIs_copy());
            assertEquals(Long.valueOf(501), code.getUser_remoter_id());
        }
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /**
     * IR code upload on fff7 (ble.md 3.4): header lenLo lenHi idLo idHi crc, len = code bytes + 3,
     * crc = byte sum + last byte (mod 256); up to 13 bytes in one FF row, else 01 12 | FF rows.
     */
    @Test
    public void irCodeUploadIsFramedWithLengthIdAndCrc() {
        AIBLEClientCommandDataProcessor processor = new AIBLEClientCommandDataProcessor();

        // 1+2+3+4+5 = 0x0F, + last byte 05 = 0x14; id 300 = 0x012C.
        assertArrayEquals(bytes(0xFF, 0x0A, 0x08, 0x00, 0x2C, 0x01, 0x14, 1, 2, 3, 4, 5),
                processor.pushRedCodeData("300", "0102030405"));
        // 14 bytes 01..0E: sum 105 + 14 = 119 = 0x77, len 17; 13 bytes in row 1, the 14th in the FF row.
        assertArrayEquals(bytes(0x01, 0x12, 0x11, 0x00, 0x2C, 0x01, 0x77, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
                0xFF, 0x01, 14), processor.pushRedCodeData("300", "0102030405060708090A0B0C0D0E"));
        assertArrayEquals(bytes(0x2C, 0x01, 0x14), processor.pullRunRedCodeData("300", "0102030405"));
    }

    /**
     * A learned "a6" code sent to an egg with firmware below 1.2.0 is unpacked (SDunZipAlgorithmData):
     * A6 00 00 00 | C1 02 -> 82 04 | 83 45 -> 06 8A, header AE; the CRC stays that of the packed code.
     */
    @Test
    public void learnedCodeIsUnpackedForOldFirmwareBeforeFraming() {
        new AIBLEManager(RuntimeEnvironment.getApplication()).getActiveDeviceAttributes().setFirmwareVersion("1.1.0");
        AIBLEClientCommandDataProcessor processor = new AIBLEClientCommandDataProcessor();

        // CRC: A6+C1+02+83+45 = 0x231 -> 0x31, + 0x45 = 0x76; len 8 + 3 = 11; id 10001 = 0x2711.
        assertArrayEquals(bytes(0xFF, 0x0D, 0x0B, 0x00, 0x11, 0x27, 0x76, 0xAE, 0, 0, 0, 0x82, 0x04, 0x06, 0x8A),
                processor.pushRedCodeData("10001", "A6000000C1028345"));

        AIBLEManager.s_instance.getActiveDeviceAttributes().setFirmwareVersion("1.2.6");
        assertArrayEquals(bytes(0xFF, 0x0D, 0x0B, 0x00, 0x11, 0x27, 0x76, 0xA6, 0, 0, 0, 0xC1, 0x02, 0x83, 0x45),
                processor.pushRedCodeData("10001", "A6000000C1028345"));

        // Before the version is known, a long code is unpacked and cut to 500 hex digits.
        AIBLEManager.s_instance.getActiveDeviceAttributes().setFirmwareVersion("");
        assertEquals(500, SDunZipAlgorithmData.decodeIrLearnedCode("A6000000" + String.join("", Collections.nCopies(400, "C102"))).length());
    }

    /** Eco slots on new firmware: a code named "Eco" among the temperatures is passed over, not taken as the end. */
    @Test
    public void ecoSlotsSkipCodesNamedOtherThanATemperature() {
        List<Code> codes = new ArrayList<>();
        for (String name : new String[] {"Eco", "16", "17"}) {
            Code code = new Code();
            code.setCn_name(name);
            codes.add(code);
        }
        List<Code> slots = EcoUtils.getInstance().buwei(codes, true);
        assertEquals("16", slots.get(0).getCn_name());
        assertEquals("17", slots.get(1).getCn_name());
    }
}
