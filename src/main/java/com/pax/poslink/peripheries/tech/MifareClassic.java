/*
 * Reads, writes, authenticates and changes value blocks on a MIFARE Classic card through one of
 * two paths chosen at construction. The CardInfo factory binds the local PICC reader and derives
 * card size and type from the SAK. The Context factory instead builds a PosLink and sends each
 * block command as a MIFARECARD ManageRequest governed by RemoteParam. Every public operation
 * branches on whether device is null, so size, type, counts and transceive only work locally,
 * while remote calls need remoteParam set beforehand. Sector and block arithmetic uses 4-block
 * sectors 0 to 31 and 16-block sectors 32 to 39.
 */
package com.pax.poslink.peripheries.tech;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.ManageRequest;
import com.pax.poslink.ManageResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.exceptions.EPiccException;
import com.pax.poslink.exceptions.PiccException;
import com.pax.poslink.internal.ByteArrays;
import com.pax.poslink.internal.PiccOperations;
import com.pax.poslink.internal.PiccReader;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.Arrays;

/**
 * Mifare Classic management class
 * <p>
 *     You can use method {@link #get(CardInfo)} to get a MifareClassic instance,
 *     using this instance to write, read, transceive datas of the Mifare Classic card.
 * </p>
 * <p>
 *     This class also has a remote operation type.
 *     If you use remote interface, please confirm every operation parameter.
 * </p>
 */
public class MifareClassic extends BasicTechnology {
    /**
     * Mifare Classic
     */
    public static final int TYPE_CLASSIC = 0;
    /**
     * Mifare Classic Plus
     */
    public static final int TYPE_PLUS = 1;
    /**
     * Mifare Classic Pro
     */
    public static final int TYPE_PRO = 2;
    /**
     * Mifare Classic Unknown
     */
    public static final int TYPE_UNKNOWN = -1;
    /**
     * The default key
     */
    public static final byte[] KEY_DEFAULT = new byte[] {
            (byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,
    };
    /**
     * The block size of Mifare Classic
     */
    public static final int BLOCK_SIZE = 16;
    /**
     * Mifare mini size is 320 bytes
     */
    public static final int SIZE_MINI = 320;
    /**
     * Mifare Classic 1k size is 1024 bytes
     */
    public static final int SIZE_1K = 1024;
    /**
     * Mifare Classic 2k size is 2048 bytes
     */
    public static final int SIZE_2K = 2048;
    /**
     * Mifare Classic 4k size is 4096 bytes
     */
    public static final int SIZE_4K = 4096;

    /**
     * Set only by the remote constructor; used by operate, readBlock and writeBlock when device is
     * null.
     */
    private PosLink posLink;
    /**
     * Supplies timeout, password, password type and comm setting for every remote request; it must
     * be non-null before a remote call, or building the request throws NullPointerException.
     */
    private RemoteParam remoteParam;

    /**
     * operate type of operate command, OperationCommand.OPERATION_INCREASE = The command to increase the block value;
     * OperationCommand.OPERATION_DECREASE = The command to decrease the block value
     */
    public enum OperationCommand{
        /**
         * The command to increase the block value
         */
        OPERATION_INCREASE((byte) '+', "2"),

        /**
         * The command to decrease the block value
         */
        OPERATION_DECREASE((byte) '-', "3"),

        /**
         * The command to transfer the contents of the block value register to the block in non-volatile memory
         */
        OPERATION_BACKUP((byte) '>', "4");

        /**
         * Passed to the local reader's operate call; command is the M1Command string sent on the
         * remote path instead.
         */
        private byte operateType;

        private String command;

        private OperationCommand(byte operateType, String command) {
            this.operateType = operateType;
            this.command = command;
        }

        public String getCommand() {
            return command;
        }

        public byte getOperateType() {
            return operateType;
        }
    }

    /**
     * cardInfo and device are set only by the CardInfo constructor; device being null is what
     * marks a remote instance everywhere in this class.
     */
    private CardInfo cardInfo;
    private PiccOperations device;
    /**
     * type and size stay 0 on remote instances, which is why their getters test device first.
     */
    private int type;
    private int size;

    /**
     * Configures the reader with the given mode before a raw exchange. A PiccException here is
     * swallowed, so transceive still attempts the exchange with whatever setting was already in
     * place.
     */
    private void sendRawCommand(byte mode) {
        PiccReader.ExchangeParam param = new PiccReader.ExchangeParam();
        param.setValue((byte) 1);
        param.setW(mode);
        try {
            device.setup((byte) 0x57, param);
        } catch (PiccException e) {
            // ignored
        }
    }

    /**
     * Accepts 0 to 39, the largest sector count getSectorCount returns (4K card); it is not
     * checked against this card's actual size.
     */
    private static void checkSectorIndex(int sectorIndex) throws PiccException {
        if (sectorIndex < 0 || sectorIndex >= 40) {
            throw new PiccException((EPiccException.PARAMETER_ERROR.setErrMsgEn("PARAMETER ERROR# sector out of bounds: " + sectorIndex)));
        }
    }

    /**
     * Check there is a MifareClassic card or not, if there is a card on the card reader, return a MifareClassic instance
     * @param cardInfo CardInfo, will be scanned
     * @return The {@link MifareClassic} instance or null if just checked there is no Mifare Classic card when using this function
     */
    public static MifareClassic get(CardInfo cardInfo) {
        // Returns null rather than throwing when the card lacks technology code 8, which CardInfo
        // records only for SAKs in its classic list, or when no local reader instance is
        // available.
        if (!cardInfo.hasTech(8) || PiccReader.getInstance(null) == null) {
            LogStaticWrapper.getLog().v("The card is not a MifareClassic");
            return null;
        }
        return new MifareClassic(cardInfo);
    }

    /**
     * Create a MifareClassic instance which operates the card remotely
     * @param context The context to use
     * @param remoteParam RemoteParam
     * @return The {@link MifareClassic} instance
     */
    public static MifareClassic get(Context context, RemoteParam remoteParam) {
        return new MifareClassic(context, remoteParam);
    }

    /**
     * Authenticate the sector with KeyA
     * @param sectorIndex The index of sector to authenticate
     * @param key The key A to authenticate the sector
     * @return true = the sector is authenticated; false = the sector is not authenticated
     */
    public boolean authenticateSectorWithKeyA(int sectorIndex, byte[] key) {
        // An out-of-range sector fails fast with false, before any card traffic.
        try {
            checkSectorIndex(sectorIndex);
        } catch (PiccException e) {
            LogStaticWrapper.getLog().v("AuthenticateSectorWithKeyA failure! Error: " + e.getErrMsg());
            return false;
        }

        if (device != null) {
            try {
                // Authenticates at the sector's first block, computed by sectorToBlock, using the
                // card serial from CardInfo; success is signalled only by the call not throwing.
                device.authority((byte) 0x41, (byte) sectorToBlock(sectorIndex), key, cardInfo.getSerialInfo());
                LogStaticWrapper.getLog().v("AuthenticateSectorWithKeyA success");
                return true;
            } catch (PiccException e) {
                LogStaticWrapper.getLog().v("AuthenticateSectorWithKeyA failure! Error: " + e.getErrMsg());
                e.printStackTrace();
                return false;
            }
        } else {
            // Remote instances have no local reader, so this reports success without contacting
            // the card; remote reads and writes carry their own password instead.
            return true;
        }
    }

    /**
     * Authenticate the sector with KEY B
     *
     * @param sectorIndex The index of sector to authenticate
     * @param key The keyB to authenticate the sector
     * @return true = Authenticate Sector With KeyB successfully;
     * false = Authenticate Sector With KeyB failed
     */
    public boolean authenticateSectorWithKeyB(int sectorIndex, byte[] key) {
        try {
            checkSectorIndex(sectorIndex);
        } catch (PiccException e) {
            LogStaticWrapper.getLog().v("AuthenticateSectorWithKeyB failure! Error: " + e.getErrMsg());
            return false;
        }
        if (device != null) {
            try {
                // Same flow as the key A variant, differing only in the key selector passed to
                // authority.
                device.authority((byte) 0x42, (byte) sectorToBlock(sectorIndex), key, cardInfo.getSerialInfo());
                LogStaticWrapper.getLog().v("AuthenticateSectorWithKeyB success");
                return true;
            } catch (PiccException e) {
                LogStaticWrapper.getLog().v("AuthenticateSectorWithKeyB failure! Error: " + e.getErrMsg());
                e.printStackTrace();
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Get the index of a block's sector
     * @param blockIndex The index of block
     * @return The index of the sector, return -1 if {@param blockIndex} is not valid
     */
    public int blockToSector(int blockIndex) {
        try {
            checkBlockIndex(blockIndex);
        } catch (PiccException e) {
            return -1;
        }
        // Blocks 0 to 127 sit in 4-block sectors; above that, 16-block sectors start at sector 32.
        // Example: block 7 gives 7/4 = 1, and block 130 gives (130-128)/16 + 32 = 32.
        if (blockIndex < 128) {
            return blockIndex / 4;
        } else {
            return (blockIndex - 128) / 16 + 32;
        }
    }

    /**
     * Get block count of this card
     * @return The block count of this card, return 0 while there is no Mifare Classic card
     */
    public int getBlockCount() {
        if (device == null) {
            return 0;
        }
        // Example: a 1K card gives 1024/16 = 64 blocks, and a mini card gives 320/16 = 20.
        return size / 16;
    }

    /**
     * Get block count of a sector.
     * @param sectorIndex The index of sector
     * @return The block count of the sector, return -1 if {@param sectorIndex} is not valid
     */
    public int getBlockCountInSector(int sectorIndex) {
        try {
            checkSectorIndex(sectorIndex);
            // Validation comes first, so sector 40 or -1 ends in the catch and yields -1 rather
            // than a count.
            if (sectorIndex < 32) {
                return 4;
            } else {
                return 16;
            }
        } catch (PiccException e) {
            return -1;
        }
    }

    /**
     * Get sector count of this card
     * @return sector count
     */
    public int getSectorCount() {
        if (device == null) {
            return 0;
        }

        // Maps each size the constructor can set to its sector count. 4K gives 32 sectors of 4
        // blocks plus 8 of 16, 40 in all. The default branch is not reached for locally built
        // instances, since every accepted SAK case assigns one of these sizes.
        switch (size) {
            case SIZE_MINI:
                return 5;
            case SIZE_1K:
                return 16;
            case SIZE_2K:
                return 32;
            case SIZE_4K:
                return 40;
            default:
                return 0;
        }
    }

    /**
     * Get the max size of Tag memory.
     *
     * @return The maximum number of bytes supported by this Mifare 0 if there is no any Mifare Classic.
     */
    public int getSize() {
        if (device == null) {
            return 0;
        }
        return size;
    }

    /**
     * To get the type of the Mifare Classic.
     *
     * @return the type of the card.
     * @see #TYPE_CLASSIC = Mifare Classic
     * @see #TYPE_PLUS = Mifare Plus
     * @see #TYPE_PRO  = Mifare Pro
     * @see #TYPE_UNKNOWN = Unknown Card
     */
    public int getType() {
        if (device == null) {
            return TYPE_UNKNOWN;
        }
        return type;
    }

    /**
     * increase, decrease, or backup the block value
     *
     * @param blockIndex The block to operate
     * @param cmdValue The value to operate
     * @param newBlockIndex If the operation is backup, this parameter is the the block to backup to;
     * Otherwise this parameter is set to be the same as the value of parameter blockIndex
     * @param command The command of operate type
     * @see OperationCommand
     * @throws PiccException Contain Error Code and error message
     * @see PiccException
     */
    public void operate(int blockIndex, int cmdValue, int newBlockIndex, OperationCommand command) throws PiccException {
        //check whether the index is greater than  255 or less than 0
        checkBlockIndex(blockIndex);

        // The value goes little-endian, as in a value block, into a zero-filled 4-byte buffer.
        // Example: 255 gives {0xff, 0, 0, 0} and 261 gives {0x05, 0x01, 0, 0}.
        byte[] values = {(byte) cmdValue, (byte) (cmdValue >> 8), (byte) (cmdValue >> 16), (byte) (cmdValue >> 24)};
        byte[] byteCmdValue = new byte[4];
        Arrays.fill(byteCmdValue, (byte) 0);
        ByteArrays.copyInto(byteCmdValue, 0, values, values.length);

        if (device == null) {
            // Remote path: the decimal cmdValue, not the byte buffer, is sent as BlockValue, and
            // newBlockIndex goes out as UpdateBlockNo.
            ManageRequest request = new ManageRequest();
            request.TimeOut = remoteParam.getTimeout() + "";
            request.TransType = request.ParseTransType("MIFARECARD");

            request.M1Command = command.getCommand();
            request.BlockNo = blockIndex + "";
            request.UpdateBlockNo = newBlockIndex + "";
            request.Password = remoteParam.getPassword();
            request.PasswordType = remoteParam.getPasswordType() + "";
            request.BlockValue = cmdValue + "";

            posLink.SetCommSetting(remoteParam.getCommSetting());
            // The request is stored in posLink.ManageRequest before ProcessTrans, and the reply is
            // read from posLink.ManageResponse after it, so this set, process, read order must be
            // kept.
            posLink.ManageRequest = request;

            ProcessTransResult ptr = posLink.ProcessTrans();
            if (ptr.Code == ProcessTransResult.ProcessTransResultCode.OK) {
                ManageResponse response = posLink.ManageResponse;
                // Any ResultCode other than "000000" becomes a PiccException carrying that code; a
                // failed ProcessTrans instead uses code "100000" with its message.
                if (!"000000".equals(response.ResultCode)) {
                    throw new PiccException(response.ResultCode, "WriteBlock ERROR: " + response.ResultTxt);
                }
            } else {
                throw new PiccException("100000", "POSLINK ERROR: " + ptr.Msg);
            }

        } else {
            // Local path: indices are narrowed to byte, so 0 to 255 keep their bit pattern; for
            // example, block 200 is sent as (byte) -56.
            device.operate(command.getOperateType(), (byte) blockIndex, byteCmdValue, (byte)newBlockIndex);
        }
    }

    private static void checkBlockIndex(int blockIndex) throws PiccException {
        // 0 to 255 covers the 256 blocks of a 4K card; smaller cards are not checked against their
        // real block count.
        if (blockIndex < 0 || blockIndex >= 256) {
            throw new PiccException((EPiccException.PARAMETER_ERROR.setErrMsgEn("PARAMETER ERROR# block out of bounds: " + blockIndex)));
        }
    }

    /**
     * In this method, the remote interface has been implemented. However, this method
     * should be called after authenticating the section which has the special block.
     * @param blockIndex Index of the block to read from.
     * @return the bytes read.
     * @throws PiccException Contain Error Code and error message
     * @see PiccException
     */
    public byte[] readBlock(int blockIndex) throws PiccException {
        checkBlockIndex(blockIndex);
        if (device == null) {
            ManageRequest request = new ManageRequest();
            request.TimeOut = remoteParam.getTimeout() + "";
            request.TransType = request.ParseTransType("MIFARECARD");

            // readBlock sends M1Command "0", writeBlock sends "1", and operate sends the
            // OperationCommand strings "2" to "4".
            request.M1Command = "0";
            request.BlockNo = blockIndex + "";
            request.Password = remoteParam.getPassword();
            request.PasswordType = remoteParam.getPasswordType() + "";

            posLink.SetCommSetting(remoteParam.getCommSetting());
            posLink.ManageRequest = request;

            ProcessTransResult ptr = posLink.ProcessTrans();
            if (ptr.Code == ProcessTransResult.ProcessTransResultCode.OK) {
                ManageResponse response = posLink.ManageResponse;
                if ("000000".equals(response.ResultCode)) {
                    // The block arrives as a hex string decoded by hexToBytes, which returns an
                    // empty array for a null, empty or unparsable value instead of throwing.
                    return hexToBytes(response.BlockValue);
                } else {
                    throw new PiccException(response.ResultCode, "ReadBlock ERROR: " + response.ResultTxt);
                }
            } else {
                throw new PiccException("100000", "POSLINK ERROR: " + ptr.Msg);
            }
        } else {
            // Local read uses the same byte narrowing of the index as operate.
            return device.readBlock((byte) blockIndex);
        }
    }

    /**
     * Set remote parameter
     * @param remoteParam The remote interface parameter to execute remote function
     * @see RemoteParam
     */
    public void setRemoteParam(RemoteParam remoteParam) {
        this.remoteParam = remoteParam;
    }

    /**
     * Sends raw commands to the tag and receive the response.
     *
     * @param data Raw byte array to send.
     * @return Result of transceive.
     * @throws PiccException Transceive failed
     * @see #transceive(byte[], byte)
     */
    public byte[] transceive(byte[] data) throws PiccException {
        return transceive(data, (byte)3);
    }

    /**
     * Write 16-byte to block
     * @param blockIndex
     *            the block index to write
     * @param data
     *            the 16-byte data. If data's length is not 16, this function will throw a
     *            PiccException
     * @throws PiccException
     *             Contain Error Code and error message
     * @see PiccException
     */
    public void writeBlock(int blockIndex, byte[] data) throws PiccException {
        checkBlockIndex(blockIndex);
        // Length is checked before copying, so only exactly 16 bytes reach the card; null data
        // throws NullPointerException at this line.
        if (data.length != BLOCK_SIZE) {
            throw new PiccException(EPiccException.PARAMETER_ERROR.setErrMsgEn("PARAMETER ERROR# must write 16-bytes"));
        }
        // This zero-filled copy is what both paths send: hex-encoded by bytesToHex remotely, or
        // raw to the reader locally.
        byte[] block = new byte[BLOCK_SIZE];
        Arrays.fill(block, (byte) 0);
        ByteArrays.copyInto(block, 0, data, data.length);

        if (device == null) {
            ManageRequest request = new ManageRequest();
            request.TimeOut = remoteParam.getTimeout() + "";
            request.TransType = request.ParseTransType("MIFARECARD");

            request.M1Command = "1";
            request.BlockNo = blockIndex + "";
            request.Password = remoteParam.getPassword();
            request.PasswordType = remoteParam.getPasswordType() + "";
            request.BlockValue = bytesToHex(block);

            posLink.SetCommSetting(remoteParam.getCommSetting());
            posLink.ManageRequest = request;

            ProcessTransResult ptr = posLink.ProcessTrans();
            if (ptr.Code == ProcessTransResult.ProcessTransResultCode.OK) {
                ManageResponse response = posLink.ManageResponse;
                if (!"000000".equals(response.ResultCode)) {
                    throw new PiccException(response.ResultCode, "WriteBlock ERROR: " + response.ResultTxt);
                }
            } else {
                throw new PiccException("100000", "POSLINK ERROR: " + ptr.Msg);
            }

        } else {
            device.writeBlock((byte) blockIndex, block);
        }
    }

    /**
     * Sends raw commands to the tag and receive the response.
     *
     * @param data Raw byte array to send.
     * @param mode Working mode, default mode is 3
     * @return Result of transceive
     * @throws PiccException Transceive failed
     * @see PiccReader
     */
    public byte[] transceive(byte[] data, byte mode) throws PiccException {
        if (device == null) {
            // Raw exchange needs the local reader; remote instances always get
            // DEVICES_ERR_NO_SUPPORT.
            throw new PiccException(EPiccException.DEVICES_ERR_NO_SUPPORT);
        }

        // sendRawCommand runs first so the reader has been set up with mode before cmdExchange
        // sends the data.
        sendRawCommand(mode);
        return device.cmdExchange(data, 0x14);
    }

    /**
     * Leaves device null, which routes every operation through PosLink; type and size remain 0.
     */
    private MifareClassic(Context context, RemoteParam remoteParam) {
        posLink = new PosLink(context);
        this.remoteParam = remoteParam;
    }

    private MifareClassic(CardInfo cardInfo) {
        // device is the reader instance that get() has just checked for null.
        device = PiccReader.getInstance(null);
        this.cardInfo = cardInfo;
        byte[] bytes = cardInfo.getExtraBytes();
        // The last extra byte is the SAK, as in CardInfo; each listed value fixes size and type.
        // Example: SAK 0x18 gives a 4K classic card, so 40 sectors and 256 blocks.
        switch (bytes[bytes.length - 1]) {
            case 0x01:
                // SAK: 0x01
                size = SIZE_1K;
                type = TYPE_CLASSIC;
                break;
            case 0x08:
                size = SIZE_1K;
                type = TYPE_CLASSIC;
                break;
            case 0x09:
                // SAK: 0x09
                size = SIZE_MINI;
                type = TYPE_CLASSIC;
                break;
            case 0x10:
                size = SIZE_2K;
                type = TYPE_PLUS;
                break;
            case 0x11:
                size = SIZE_4K;
                type = TYPE_PLUS;
                break;
            case 0x18:
                size = SIZE_4K;
                type = TYPE_CLASSIC;
                break;
            case 0x28:
                size = SIZE_1K;
                type = TYPE_CLASSIC;
                break;
            case 0x38:
                size = SIZE_4K;
                type = TYPE_CLASSIC;
                break;
            case (byte) 0x88:
                size = SIZE_1K;
                type = TYPE_CLASSIC;
                break;
            case (byte) 0x98:
                size = SIZE_4K;
                type = TYPE_PRO;
                break;
            case (byte) 0xB8:
                size = SIZE_4K;
                type = TYPE_PRO;
                break;
            // Reached only if a SAK outside these cases gets through, since get() admits only
            // cards that CardInfo tagged with code 8.
            default:
                throw new RuntimeException("Tag incorrectly enumerated as MIFARE Classic, SAK = " +
                        (bytes[bytes.length - 1] & 0xff));
        }
    }

    /**
     * Parses two hex digits per byte, so a trailing odd digit is dropped by the integer division.
     * Example: "0a1b" gives {0x0a, 0x1b}; null, empty or unparsable input gives an empty array.
     */
    private static byte[] hexToBytes(String data) {
        if (data == null) {
            return new byte[] {};
        }
        if (data.length() == 0) {
            return new byte[] {};
        }
        try {
            byte[] bytes = new byte[data.length() / 2];
            for (int i=0;i<bytes.length;i++ ) {
                bytes[i] = (byte) Integer.parseInt(data.substring(i*2, i*2+2), 16);
            }
            return bytes;
        } catch (Exception e) {
            return new byte[] {};
        }
    }

    /**
     * Get the first block index of the sector
     * @param sectorIndex The index of sector you want to know its first block
     * @return The index of the first block of the sector
     */
    public int sectorToBlock(int sectorIndex) {
        // Gives a sector's first block, the inverse of blockToSector, with no range check of its
        // own; the authenticate methods validate first. Example: sector 5 gives 20, and sector 33
        // gives 128 + 16 = 144.
        return (sectorIndex < 32) ? (sectorIndex * 4) : (128 + (sectorIndex - 32) * 16);
    }

    /**
     * Returns null for null or empty input. Otherwise each byte becomes two lowercase digits,
     * zero-padded, so {0x0a, 0xff} gives "0aff". Masking with 0xff keeps negative bytes from
     * widening to eight digits.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        if (bytes == null || bytes.length == 0)
            return null;
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xff;
            String hex = Integer.toHexString(v);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Mifare Classic remote operation parameters class
     */
    public static class RemoteParam {
        /**
         * Copied into each ManageRequest as TimeOut, Password and PasswordType; commSetting is
         * applied to PosLink before ProcessTrans.
         */
        private int timeout;
        private String password;
        private int passwordType;
        private CommSetting commSetting;

        /**
         * Leaves password and commSetting null and the numbers 0, so the setters must fill them
         * before a remote call.
         */
        public RemoteParam() {
        }

        public RemoteParam(int timeout, String password, int passwordType, CommSetting commSetting) {
            this.timeout = timeout;
            this.password = password;
            this.passwordType = passwordType;
            this.commSetting = commSetting;
        }

        public CommSetting getCommSetting() {
            return commSetting;
        }

        public String getPassword() {
            return password;
        }

        public int getPasswordType() {
            return passwordType;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setCommSetting(CommSetting commSetting) {
            this.commSetting = commSetting;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setPasswordType(int passwordType) {
            this.passwordType = passwordType;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }
    }
}
