/*
 * Uploads a firmware image to a HUD as a step-by-step state machine, where the single `state`
 * field decides what the next outgoing message is and how the next reply is read. It first asks
 * for the product description through the wrapped `ProductRequestCommand`. If the device reports
 * SYS mode, it sends a mode command and asks again. A BB2 or BB description picks the normal or
 * the backup image. It then opens the image region, reads the image in 254-byte chunks while
 * skipping chunks that are all 0xFF, and packs the bytes into 248-byte address-tagged packets,
 * each acknowledged before the next. Last, it closes the region. The caller alternates `serialize`
 * (guided by `getExtId` and `getBufferSize`) with `processResponse` while `continueSending` is
 * true, and may poll `monitorProgress` meanwhile.
 */
package com.garmin.android.hud.library;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Implements both the command and the response side, so the same object builds each step's message
 * and consumes the reply to it.
 */
class FirmwareUpdateCommand implements IHudCommand, IHudCommandResponse {
    /**
     * As a byte, -1 is 0xFF; `getAbsBin` compares chunks against this value to find erased flash.
     */
    private static final byte FLSH_ERASE_VAL = -1;
    /**
     * Equal to the record buffer capacity, so the clamp in `getAbsBin` never shortens a read made
     * with it.
     */
    private static final short ABS_BIN_READ_LEN = 254;
    private static final short DATA_RCRD_DATA_SZ = 254;
    /**
     * Data bytes per outgoing packet; with the 4-byte address header the payload is at most 252
     * bytes.
     */
    private static final int TX_PKT_SZ = 248;
    /**
     * Written little-endian as the 2-byte payload of both the start-region and end-region
     * messages.
     */
    private static final short HWM_RGN_SYS_CODE = 14;
    /**
     * Extension ids: `IOP_RGN_DATA`, `IOP_RGN_CMPLT` and `IOP_RGN_STRT_RX` tag outgoing messages,
     * while `IOP_RGN_STATUS` is matched on incoming replies.
     */
    private static final byte IOP_RGN_DATA = 36;
    private static final short IOP_RGN_CMPLT = 45;
    private static final int IOP_RGN_STATUS = 74;
    private static final int IOP_RGN_STRT_RX = 75;
    private static final String TAG = "FirmwareUpdateCommand";
    /**
     * Starts at `None`, and `processResponse` is the only place that advances it. `Done` and
     * `Error` are final: `serialize` returns null for both, and `processResponse` returns
     * `UNKNOWN` once in `Error`.
     */
    private FirmwareUpdateCommand.State state;
    /**
     * Used twice, in `None` and again in `SecBbConfirm`, so its description reflects the latest
     * reply.
     */
    private ProductRequestCommand productRequestInstance;
    /**
     * Non-null only while the image is being read. `FileTransfer` opens it when it is null, and it
     * is closed and cleared once all data is packed or on the error path.
     */
    private RandomAccessFile file;
    /**
     * Holds the current chunk; `size` counts its bytes not yet copied into `txPkt`, and a nonzero
     * size lets an `XmitPkt` reply resume the same record.
     */
    private FirmwareUpdateCommand.DataRecordType record;
    /**
     * Packet under construction; `serialize` copies it out and resets `len` to 0, so the next
     * packing starts a new packet.
     */
    private FirmwareUpdateCommand.TxPktType txPkt;
    /**
     * Start time in milliseconds, used for speed and elapsed time.
     */
    private long progStrtTime;
    /**
     * Holds a deadline, not a past time: the next forced progress update is one second after the
     * last one.
     */
    private long progLastTime;
    /**
     * Last reported percent when the total is known, or last byte count when it is not; -1 forces
     * the first update.
     */
    private int progLastCnt;
    /**
     * Count of non-erased bytes in the image, or -1 when counting failed; `monitorProgress`
     * reports a percentage only when this is positive.
     */
    private long progTtlSz;
    /**
     * Bytes read from the image so far (counted when read, not when acknowledged).
     */
    private int progCrntCnt;
    /**
     * Set to the normal image for BB2 mode or the backup image for BB mode before the region
     * transfer starts.
     */
    private String firmwareFile;
    private String normalFirmwareFile;
    private String backupFirmwareFile;
    private IEngineLogger log;
    /**
     * Status of the last chunk read during the transfer.
     */
    private FirmwareUpdateCommand.ReadStatType status;
    /**
     * Number of record bytes copied in the current packing step: the smaller of the space left in
     * the packet and the bytes left in the record.
     */
    private int xmitRcrdLen;
    /**
     * Offset in `record.data` of the next byte to copy; it persists across calls so a record split
     * over two packets continues where it stopped.
     */
    private int xmitRcrdRcrdOfst;

    /**
     * `backupFirmwareFile` may be null; the update then fails only if the HUD turns out to be in
     * BB mode.
     */
    public FirmwareUpdateCommand(String normalFirmwareFile, String backupFirmwareFile, IEngineLogger log) {
        this.state = FirmwareUpdateCommand.State.None;
        this.productRequestInstance = new ProductRequestCommand();
        this.file = null;
        this.record = null;
        this.txPkt = null;
        this.firmwareFile = null;
        this.xmitRcrdRcrdOfst = 0;
        this.backupFirmwareFile = null;
        this.progTtlSz = 0L;
        this.log = log;
        this.normalFirmwareFile = normalFirmwareFile;
        this.backupFirmwareFile = backupFirmwareFile;
    }

    // Reads the next chunk of the file, skipping chunks that contain only erased flash bytes (0xFF).
    private FirmwareUpdateCommand.ReadStatType getAbsBin(RandomAccessFile file, FirmwareUpdateCommand.DataRecordType record, short bufLen) throws IOException {
        boolean read_all_done = true;
        // Scratch buffer of 0xFF bytes, compared against the bytes just read.
        ByteBuffer erased_data = ByteBuffer.allocate(record.data.capacity());

        FirmwareUpdateCommand.ReadStatType status;
        do {
            read_all_done = true;
            // The address is the file offset before the read. Skipped erased chunks still advance
            // the pointer, so the next record's address jumps past them.
            record.physicalAddress = file.getFilePointer();
            // Clamps the length so the read cannot overrun the record array.
            if(bufLen > record.data.capacity()) {
                bufLen = (short)record.data.capacity();
            }

            // At end of file read returns -1, so size is not positive and the status is READ_EOF;
            // the record is then left empty.
            record.size = file.read(record.data.array(), 0, bufLen);
            if(record.size > 0) {
                for(int i = 0; i < record.size; ++i) {
                    // Fills only the first `size` bytes, which are the only ones compared.
                    erased_data.put(i, FLSH_ERASE_VAL);
                }

                // Equal only when every byte read is 0xFF. Such a chunk clears `read_all_done` and
                // the loop reads the next one, so the method returns only `READ_OK` or `READ_EOF`.
                // For example, if bytes 0–253 are data and 254–507 are all 0xFF, the second call
                // skips to offset 508 and returns that chunk with address 508.
                if(ByteBuffer.wrap(erased_data.array(), 0, record.size).compareTo(ByteBuffer.wrap(record.data.array(), 0, record.size)) == 0) {
                    read_all_done = false;
                    status = FirmwareUpdateCommand.ReadStatType.READ_ALL_ERASE;
                } else {
                    status = FirmwareUpdateCommand.ReadStatType.READ_OK;
                }
            } else {
                record.size = 0;
                status = FirmwareUpdateCommand.ReadStatType.READ_EOF;
            }
        } while(!read_all_done);

        return status;
    }

    /**
     * Counts the non-erased bytes of the whole file and restores the file pointer. For example, a
     * 600-byte file whose 254–507 chunk is all 0xFF reads 254 bytes, skips the erased chunk, reads
     * the last 92, and returns 346.
     */
    long getInfileCnt(RandomAccessFile file) throws IOException {
        long cnt = 0L;
        FirmwareUpdateCommand.ReadStatType status;
        FirmwareUpdateCommand.DataRecordType readRcrd = new FirmwareUpdateCommand.DataRecordType();
        readRcrd.size = 0;
        readRcrd.physicalAddress = 0L;
        long orig_file_pos = file.getFilePointer();
        // Rewinds so the count covers the whole file whatever the caller's position was.
        file.seek(0L);

        do {
            status = this.getAbsBin(file, readRcrd, ABS_BIN_READ_LEN);
            if(status != FirmwareUpdateCommand.ReadStatType.READ_OK) {
                break;
            }

            cnt += readRcrd.size;
        } while(file.getFilePointer() < file.length());

        if(status == FirmwareUpdateCommand.ReadStatType.READ_ERR) {
            throw new FirmwareUpdateCommand.FirmwareReadException("PS_FILE_CKSM_ERR", this.log);
        } else if(status == FirmwareUpdateCommand.ReadStatType.READ_EOF_ERR) {
            throw new FirmwareUpdateCommand.FirmwareReadException("PS_FILE_EOF_ERR", this.log);
        } else {
            if(status != FirmwareUpdateCommand.ReadStatType.READ_EOF && file.getFilePointer() < file.length()) {
                cnt = 0L;
            }

            // Restores the caller's position, so a freshly opened file is still read from offset
            // 0.
            file.seek(orig_file_pos);
            return cnt;
        }
    }

    /**
     * During the product-query steps it defers to the wrapped request; in the transfer states it
     * is always true; in `Done` and `Error` it is false.
     */
    @Override
    public boolean hasValidResult() {
        boolean retVal = false;
        switch(this.state) {
        case None:
            retVal = this.productRequestInstance.hasValidResult();
            break;
        case SecBbConfirm:
            retVal = this.productRequestInstance.hasValidResult();
            break;
        case SecBb:
        case StartRegionTransfer:
        case WaitRegionStatusMessage:
        case FileTransfer:
        case XmitPkt:
        case EndRegionTransfer:
            retVal = true;
        }

        return retVal;
    }

    /**
     * The product steps use the wrapped request's timeout, region start and end wait 5000, and
     * `WaitRegionStatusMessage` and `FileTransfer` wait 0. `SecBb`, `XmitPkt`, `Done` and `Error`
     * keep `NOT_EXPECTING_RESPONSE_VALUE`.
     */
    @Override
    public int responseWaitTimeout() {
        int retVal = NOT_EXPECTING_RESPONSE_VALUE;
        switch(this.state) {
        case None:
            retVal = this.productRequestInstance.responseWaitTimeout();
            break;
        case SecBbConfirm:
            retVal = this.productRequestInstance.responseWaitTimeout();
            break;
        case StartRegionTransfer:
        case EndRegionTransfer:
            retVal = 5000;
            break;
        case WaitRegionStatusMessage:
        case FileTransfer:
            retVal = 0;
        }

        return retVal;
    }

    @Override
    public int getUniqueId() {
        return HudConstants.CommandUniqueIds.HudSpecialFirmwareUpdate;
    }

    @Override
    public boolean shouldBeIgnored(IHudCommand command) {
        return false;
    }

    /**
     * Gives the id of the message `serialize` builds for the current state;
     * `WaitRegionStatusMessage`, `FileTransfer`, `Done` and `Error` yield 0.
     */
    @Override
    public int getExtId() {
        int val = 0;
        switch(this.state) {
        case None:
            val = this.productRequestInstance.getExtId();
            break;
        case SecBb:
            val = ProtocolDescriptor.TypicalGarminIop.EXT_ID;
            break;
        case SecBbConfirm:
            val = this.productRequestInstance.getExtId();
            break;
        case StartRegionTransfer:
            val = IOP_RGN_STRT_RX;
            break;
        case XmitPkt:
            val = IOP_RGN_DATA;
            break;
        case EndRegionTransfer:
            val = IOP_RGN_CMPLT;
        }

        return val;
    }

    /**
     * `SecBb` sends two 4-byte integers, region start and end send the 2-byte region code, and a
     * data packet sends a 4-byte address plus its data.
     */
    @Override
    public int getBufferSize() {
        int retVal = 0;
        switch(this.state) {
        case None:
            retVal = this.productRequestInstance.getBufferSize();
            break;
        case SecBb:
            retVal = 8;
            break;
        case SecBbConfirm:
            retVal = this.productRequestInstance.getBufferSize();
            break;
        case StartRegionTransfer:
            retVal = 2;
            break;
        case WaitRegionStatusMessage:
            retVal = 0;
            break;
        case FileTransfer:
            retVal = 0;
            break;
        case XmitPkt:
            // Reads `txPkt.len`, which `serialize` clears after copying, so this size is only
            // right before the packet is serialized.
            retVal = this.txPkt.len + 4;
            break;
        case EndRegionTransfer:
            retVal = 2;
        }

        return retVal;
    }

    /**
     * Builds the message for the current state; it does not change `state`, and only `XmitPkt`
     * alters the object by clearing `txPkt.len`.
     */
    @Override
    public ByteBuffer serialize(IPackageSerializer serializer) {
        if(this.log != null) {
            this.log.logI(TAG, ".serialize(): State [" + this.state.toString() + "]");
        }

        ByteBuffer result;
        switch(this.state) {
        case None:
            result = this.productRequestInstance.serialize(serializer);
            break;
        case SecBb:
            serializer.startCommand(this);
            // `putInt` stores 6 as 00 00 00 06, reading it back little-endian gives 0x06000000,
            // and writing that gives 06 00 00 00. So this sequence stores 6 little-endian at
            // offset 0, and the same steps store 4 at offset 4.
            ByteBuffer case_cmd_subcmd = ByteBuffer.allocate(4);
            case_cmd_subcmd.putInt(6);
            case_cmd_subcmd.rewind();
            ByteBuffer tmpBuffer = ByteBuffer.allocate(4);
            tmpBuffer.putInt(case_cmd_subcmd.order(ByteOrder.LITTLE_ENDIAN).getInt());
            serializer.setBytes(0, tmpBuffer);
            case_cmd_subcmd = ByteBuffer.allocate(4);
            case_cmd_subcmd.putInt(4);
            case_cmd_subcmd.rewind();
            tmpBuffer = ByteBuffer.allocate(4);
            tmpBuffer.putInt(case_cmd_subcmd.order(ByteOrder.LITTLE_ENDIAN).getInt());
            serializer.setBytes(4, tmpBuffer);
            result = serializer.finishCommand();
            break;
        case SecBbConfirm:
            result = this.productRequestInstance.serialize(serializer);
            break;
        case StartRegionTransfer:
            serializer.startCommand(this);
            // The same swap for a short: 14 is written as the two bytes 0E 00.
            ByteBuffer regionCodePayload = ByteBuffer.allocate(2);
            regionCodePayload.putShort(HWM_RGN_SYS_CODE);
            regionCodePayload.rewind();
            ByteBuffer regionCodePayloadCopy = ByteBuffer.allocate(2);
            regionCodePayloadCopy.putShort(regionCodePayload.order(ByteOrder.LITTLE_ENDIAN).getShort());
            serializer.setBytes(0, regionCodePayloadCopy);
            result = serializer.finishCommand();
            break;
        case XmitPkt:
            serializer.startCommand(this);
            // An empty packet is still sent, as the address-less header, with an error logged.
            if(this.txPkt.len > 0) {
                ByteBuffer addressPayload = ByteBuffer.allocate(4);
                // The address is cast to `int` and written little-endian at offset 0, and the
                // packet data follows at offset 4.
                addressPayload.putInt((int)this.txPkt.physicalAddress);
                addressPayload.rewind();
                ByteBuffer addressCopy = ByteBuffer.allocate(4);
                addressCopy.putInt(addressPayload.order(ByteOrder.LITTLE_ENDIAN).getInt());
                serializer.setBytes(0, addressCopy);
                ByteBuffer payloadCopy = ByteBuffer.wrap(this.txPkt.data.array(), 0, this.txPkt.len);
                serializer.setBytes(4, payloadCopy);
                // Marks the packet consumed so `processResponse` starts a fresh one with a new
                // address after the acknowledgement.
                this.txPkt.len = 0;
            } else if(this.log != null) {
                this.log.logE(TAG, ".serialize(): case XmitPkt: \"txPkt\" has invalid data");
            }

            result = serializer.finishCommand();
            break;
        case EndRegionTransfer:
            serializer.startCommand(this);
            ByteBuffer endRegionPayload = ByteBuffer.allocate(2);
            endRegionPayload.putShort(HWM_RGN_SYS_CODE);
            endRegionPayload.rewind();
            ByteBuffer regionCodePayloadCopy1 = ByteBuffer.allocate(2);
            regionCodePayloadCopy1.putShort(endRegionPayload.order(ByteOrder.LITTLE_ENDIAN).getShort());
            serializer.setBytes(0, regionCodePayloadCopy1);
            result = serializer.finishCommand();
            break;
        // A finished or failed command yields no message; a new instance is needed to retry.
        case Done:
            if(this.log != null) {
                this.log.logW(TAG, "serialize(): case Done: Firmware update already completed succesfully");
            }
            result = null;
            break;
        case Error:
            if(this.log != null) {
                this.log.logE(TAG, "serialize(): case Error: Firmware update already failed; The command can\'t be reused!");
            }
            result = null;
            break;
        default:
            result = null;
        }

        return result;
    }

    /**
     * Advances `state` from the reply to the last message sent. Any `break errorState` jumps to
     * the shared failure path, which sets `Error`, closes the image and returns
     * `COMMAND_RECEIVE_FAIL_PARSING_RESPONSE`. A plain `break` out of the switch logs completion
     * and returns `COMMAND_SEND_OK`.
     */
    @Override
    public ICommandResponseListener.CommandStatus processResponse(int extId, long size, ByteBuffer payload) {
        // Set when the first product reply is valid but not SYS mode, so the case below reuses
        // that description without passing the same payload to the product request again.
        boolean notInSysMode = false;
        if(this.log != null) {
            this.log.logI(TAG, ".processResponse(): State [" + this.state.toString() + "]");
        }

        errorState:
        {
            switch(this.state) {
            case None:
                // Both a successful parse and a valid result are needed; otherwise `notInSysMode`
                // stays false and the update fails.
                if(this.productRequestInstance.processResponse(extId, size, payload) == ICommandResponseListener.CommandStatus.COMMAND_SEND_OK && this.productRequestInstance.hasValidResult()) {
                    if(this.log != null) {
                        this.log.logI(TAG, ".processResponse(): Product description [" + this.productRequestInstance.getProductDescription() + "]");
                    }

                    // Matches "GHUD+ SYS" or "GHUD SYS" anywhere in the description; the HUD is
                    // then sent the `SecBb` message before its mode is re-queried.
                    if(this.productRequestInstance.getProductDescription().matches(".*GHUD\\+ SYS.*|.*GHUD SYS.*")) {
                        this.state = FirmwareUpdateCommand.State.SecBb;
                        return ICommandResponseListener.CommandStatus.COMMAND_SEND_OK;
                    }

                    notInSysMode = true;
                    if(this.log != null) {
                        this.log.logI(TAG, ".processResponse(): Not in SYS mode");
                    }
                }

                if(!notInSysMode) {
                    break errorState;
                }
                // The product description is already known; check for the boot block modes.
            case SecBbConfirm:
                ICommandResponseListener.CommandStatus productStatus = ICommandResponseListener.CommandStatus.COMMAND_SEND_OK;
                // In `SecBbConfirm` the payload answers the second product request and must be
                // parsed; on fall-through from `None` it was already parsed.
                if(!notInSysMode) {
                    productStatus = this.productRequestInstance.processResponse(extId, size, payload);
                }

                if(productStatus == ICommandResponseListener.CommandStatus.COMMAND_SEND_OK && (notInSysMode || this.productRequestInstance.hasValidResult())) {
                    // BB2 is tested first because a "GHUD BB2" description also contains "GHUD
                    // BB".
                    if(this.productRequestInstance.getProductDescription().contains("GHUD BB2")) {
                        if(this.log != null) {
                            this.log.logI(TAG, ".processResponse(): HUD is in SYSBB2 mode (firmware update mode)");
                        }

                        this.firmwareFile = this.normalFirmwareFile;
                        this.state = FirmwareUpdateCommand.State.StartRegionTransfer;
                        return ICommandResponseListener.CommandStatus.COMMAND_SEND_OK;
                    }

                    if(this.productRequestInstance.getProductDescription().contains("GHUD BB")) {
                        if(this.log != null) {
                            this.log.logI(TAG, ".processResponse(): HUD is in SYSBB mode (firmware update recovery)");
                        }

                        // Without a backup image there is nothing to flash in BB mode, so the
                        // command fails here directly.
                        if(this.backupFirmwareFile != null) {
                            this.firmwareFile = this.backupFirmwareFile;
                            this.state = FirmwareUpdateCommand.State.StartRegionTransfer;
                            return ICommandResponseListener.CommandStatus.COMMAND_SEND_OK;
                        }

                        if(this.log != null) {
                            this.log.logE(TAG, ".processResponse(): Epic FAIL: HUD is in backup mode and the backup firmware file is not available");
                        }

                        this.state = FirmwareUpdateCommand.State.Error;
                        return ICommandResponseListener.CommandStatus.COMMAND_RECEIVE_FAIL_PARSING_RESPONSE;
                    }
                }
                // Reached when the product reply failed or the description has neither BB marker.
                break errorState;
            case SecBb:
                // Only an acknowledgement moves on; any other packet fails the update.
                if(extId == HudConstants.GarminProtocolDescriptor.AckMarker) {
                    this.state = FirmwareUpdateCommand.State.SecBbConfirm;
                    return ICommandResponseListener.CommandStatus.COMMAND_SEND_OK;
                }
                break errorState;
            case StartRegionTransfer:
                // The acknowledgement alone moves to waiting. A status packet arriving instead is
                // handled at once by the code below.
                if(extId == HudConstants.GarminProtocolDescriptor.AckMarker) {
                    this.state = FirmwareUpdateCommand.State.WaitRegionStatusMessage;
                    return ICommandResponseListener.CommandStatus.COMMAND_SEND_OK;
                }
                // Any other packet may already be the region status message.
            case WaitRegionStatusMessage:
                // Requires the status id and at least 2 bytes; the status is read as an unsigned
                // little-endian 16-bit value. `order()` also changes the payload buffer's byte
                // order.
                if(extId == IOP_RGN_STATUS && payload.remaining() >= 2) {
                    int regionStatus = HudUtils.int16ToUnigned(payload.order(ByteOrder.LITTLE_ENDIAN).getShort());
                    // Only success leaves `FileTransfer` set. Listed failure codes are logged and
                    // unknown codes are ignored, and both then fail at the check below. Any
                    // non-status packet while waiting also fails.
                    switch(regionStatus) {
                    case HwmRgnStatType.HWM_RS_SUCCESS:
                        this.state = FirmwareUpdateCommand.State.FileTransfer;
                        if(this.log != null) {
                            this.log.logI(TAG, ".processResponse(): Prepare/start region transfer SUCCESS");
                        }
                        break;
                    case HwmRgnStatType.HWM_RS_MISSING:
                    case HwmRgnStatType.HWM_RS_ERASE_FAIL:
                    case HwmRgnStatType.HWM_RS_PRGRM_FAIL:
                    case HwmRgnStatType.HWM_RS_ADDR_FAIL:
                    case HwmRgnStatType.HWM_RS_TMOUT_FAIL:
                    case HwmRgnStatType.HWM_RS_CKSUM_FAIL:
                    case HwmRgnStatType.HWM_RS_DEV_BIT_ERR:
                    case HwmRgnStatType.HWM_RS_DEV_VRFY_ERR:
                    case HwmRgnStatType.HWM_RS_DEV_LOCKED:
                    case HwmRgnStatType.HWM_RS_DEV_VOLT_ERR:
                    case HwmRgnStatType.HWM_RS_CMND_FAIL:
                    case HwmRgnStatType.HWM_RS_NOT_RDY:
                        if(this.log != null) {
                            this.log.logE(TAG, ".processResponse(): Prepare/start region transfer failed: " + regionStatus);
                        }
                        break;
                    default:
                        break;
                    }
                }

                if(this.state != FirmwareUpdateCommand.State.FileTransfer) {
                    break errorState;
                }
                // The region transfer was accepted; start sending the file.
            case FileTransfer:
            case XmitPkt:
                // The first `FileTransfer` pass opens and sizes the image. In `XmitPkt` the reply
                // must be the acknowledgement of the packet just sent.
                if(this.state == FirmwareUpdateCommand.State.FileTransfer) {
                    if(this.file == null) {
                        if(this.log != null) {
                            this.log.logI(TAG, ".processResponse(): Initialize file upload process!");
                        }

                        this.progStrtTime = System.nanoTime() / 1000000L;
                        this.txPkt = new FirmwareUpdateCommand.TxPktType();
                        this.record = new FirmwareUpdateCommand.DataRecordType();
                        this.txPkt.len = 0;
                        this.record.size = 0;
                        this.record.physicalAddress = 0L;
                        // -1 never equals a real count or time, so the first `monitorProgress`
                        // call always updates.
                        this.progLastCnt = -1;
                        this.progLastTime = -1;
                        this.progCrntCnt = 0;

                        try {
                            this.file = new RandomAccessFile(this.firmwareFile, "r");
                            // Sizing leaves the file pointer at 0 for the transfer reads below.
                            this.progTtlSz = this.getInfileCnt(this.file);
                        } catch (IOException e) {
                            if(this.log != null) {
                                this.log.logE(TAG, ".processResponse(): Fail to open file: \"" + this.firmwareFile + "\"; Exception: " + e.getMessage());
                            }
                            // The error path also closes the image if it was opened before the
                            // exception.
                            break errorState;
                        } catch (FirmwareUpdateCommand.FirmwareReadException e) {
                            // A counting failure is not fatal; progress is then reported as speed
                            // only.
                            this.progTtlSz = -1L;
                        }
                    }
                } else if(extId != HudConstants.GarminProtocolDescriptor.AckMarker) {
                    if(this.log != null) {
                        this.log.logE(TAG, ".processResponse(): Wrong pktId: " + extId);
                    }
                    break errorState;
                }

                try {
                    // Continues while unread image data remains or the record still holds unpacked
                    // bytes. The second condition lets an `XmitPkt` reply resume a record split
                    // across packets.
                    while(this.file.getFilePointer() < this.file.length() || this.record.size != 0) {
                        // Only `FileTransfer` reads a new chunk; on resuming from `XmitPkt` the
                        // held record is drained first.
                        if(this.state == FirmwareUpdateCommand.State.FileTransfer) {
                            this.status = this.getAbsBin(this.file, this.record, ABS_BIN_READ_LEN);
                            if(this.status != FirmwareUpdateCommand.ReadStatType.READ_OK) {
                                // EOF (for example after trailing erased chunks) ends reading; any
                                // partly filled packet is flushed below.
                                if(this.status == FirmwareUpdateCommand.ReadStatType.READ_EOF) {
                                    break;
                                }

                                // Any other read status sets `Error` and returns here.
                                this.state = FirmwareUpdateCommand.State.Error;
                                if(this.log != null) {
                                    this.log.logE(TAG, ".processResponse(): Bad status after reading FW file chunk: " + this.status.toString());
                                }

                                return ICommandResponseListener.CommandStatus.COMMAND_RECEIVE_FAIL_PARSING_RESPONSE;
                            }

                            this.progCrntCnt += this.record.size;
                        }

                        if(this.state == FirmwareUpdateCommand.State.FileTransfer) {
                            // If the packet holds data and the new record does not start right
                            // after it, the packet is sent first. For example, a 100-byte packet
                            // at 500 ends at 600; a record at 762 does not continue it, so it is
                            // flushed and the record is kept for the next call.
                            if(this.txPkt.len != 0 && this.txPkt.physicalAddress + this.txPkt.len != this.record.physicalAddress) {
                                this.xmitRcrdRcrdOfst = 0;
                                this.state = FirmwareUpdateCommand.State.XmitPkt;
                                return ICommandResponseListener.CommandStatus.COMMAND_SEND_OK;
                            }

                            // A freshly read record is copied from its start.
                            this.xmitRcrdRcrdOfst = 0;
                        }

                        while(this.record.size != 0) {
                            // For example, an empty packet and a 254-byte record copy 248 bytes
                            // and send. After the acknowledgement the remaining 6 bytes start a
                            // packet at record address plus 248. The next 254-byte record, at a
                            // contiguous address, adds 242 bytes to fill it.
                            if(TX_PKT_SZ - this.txPkt.len < this.record.size) {
                                this.xmitRcrdLen = TX_PKT_SZ - this.txPkt.len;
                            } else {
                                this.xmitRcrdLen = this.record.size;
                            }

                            if(this.txPkt.len == 0) {
                                // The address is fixed only when a packet starts; later bytes are
                                // appended contiguously behind it.
                                this.txPkt.physicalAddress = this.record.physicalAddress + this.xmitRcrdRcrdOfst;
                            }

                            // Positions the buffer at the current fill so `put` appends; `len +
                            // xmitRcrdLen` never exceeds 248, so it fits.
                            this.txPkt.data.position(this.txPkt.len);
                            ByteBuffer xmitRcrdBuf = ByteBuffer.wrap(this.record.data.array(), this.xmitRcrdRcrdOfst, this.xmitRcrdLen);
                            this.txPkt.data.put(xmitRcrdBuf);
                            this.record.size -= this.xmitRcrdLen;
                            this.xmitRcrdRcrdOfst += this.xmitRcrdLen;
                            this.txPkt.len += this.xmitRcrdLen;
                            // A full packet returns so the caller serializes it; packing resumes
                            // on its acknowledgement.
                            if(this.txPkt.len == TX_PKT_SZ) {
                                this.state = FirmwareUpdateCommand.State.XmitPkt;
                                return ICommandResponseListener.CommandStatus.COMMAND_SEND_OK;
                            }
                        }

                        // The record is drained, so the next pass reads a new chunk.
                        this.state = FirmwareUpdateCommand.State.FileTransfer;
                    }

                    // Flushes the last partial packet. After its acknowledgement the file is at
                    // its end and the record is empty, so the loop is skipped and the region is
                    // closed.
                    if(this.txPkt.len > 0) {
                        this.state = FirmwareUpdateCommand.State.XmitPkt;
                        return ICommandResponseListener.CommandStatus.COMMAND_SEND_OK;
                    }

                    this.state = FirmwareUpdateCommand.State.EndRegionTransfer;
                } catch (IOException e) {
                    if(this.log != null) {
                        this.log.logE(TAG, ".processResponse(): Exception while processing file chunck: " + e.getMessage());
                    }
                }

                try {
                    this.file.close();
                } catch (IOException e) {
                    ;
                }

                this.file = null;
                // Reached only when all data was acknowledged; any other state here means the read
                // failed.
                if(this.state == FirmwareUpdateCommand.State.EndRegionTransfer) {
                    return ICommandResponseListener.CommandStatus.COMMAND_SEND_OK;
                }
                break errorState;
            case EndRegionTransfer:
                // The end of the region can be confirmed by a status packet or by an
                // acknowledgement. A short status, an unknown status code or any other packet
                // breaks out of the switch, which returns `COMMAND_SEND_OK` with the state
                // unchanged.
                if(extId == IOP_RGN_STATUS) {
                    if(payload.remaining() >= 2) {
                        int endStatus = HudUtils.int16ToUnigned(payload.order(ByteOrder.LITTLE_ENDIAN).getShort());
                        switch(endStatus) {
                        case HwmRgnStatType.HWM_RS_SUCCESS:
                            this.state = FirmwareUpdateCommand.State.Done;
                            if(this.log != null) {
                                this.log.logI(TAG, ".processResponse(): End region transfer OK!");
                            }

                            return ICommandResponseListener.CommandStatus.COMMAND_SEND_OK;
                        case HwmRgnStatType.HWM_RS_MISSING:
                        case HwmRgnStatType.HWM_RS_ERASE_FAIL:
                        case HwmRgnStatType.HWM_RS_PRGRM_FAIL:
                        case HwmRgnStatType.HWM_RS_ADDR_FAIL:
                        case HwmRgnStatType.HWM_RS_TMOUT_FAIL:
                        case HwmRgnStatType.HWM_RS_CKSUM_FAIL:
                        case HwmRgnStatType.HWM_RS_DEV_BIT_ERR:
                        case HwmRgnStatType.HWM_RS_DEV_VRFY_ERR:
                        case HwmRgnStatType.HWM_RS_DEV_LOCKED:
                        case HwmRgnStatType.HWM_RS_DEV_VOLT_ERR:
                        case HwmRgnStatType.HWM_RS_CMND_FAIL:
                        case HwmRgnStatType.HWM_RS_NOT_RDY:
                            this.state = FirmwareUpdateCommand.State.Error;
                            if(this.log != null) {
                                this.log.logE(TAG, ".processResponse(): End region transfer failed with status: " + endStatus);
                            }
                            break errorState;
                        default:
                            break;
                        }
                    }
                } else if(extId == HudConstants.GarminProtocolDescriptor.AckMarker) {
                    this.state = FirmwareUpdateCommand.State.Done;
                    if(this.log != null) {
                        this.log.logI(TAG, ".processResponse(): End region transfer SUCCESS!");
                    }

                    return ICommandResponseListener.CommandStatus.COMMAND_SEND_OK;
                }
                break;
            // A reply after completion is accepted without changing anything.
            case Done:
                break;
            case Error:
                if(this.log != null) {
                    this.log.logI(TAG, ".processResponse(): Firmware update command in error state!");
                }

                // An `Error` state is never left; every later reply returns `UNKNOWN`.
                return ICommandResponseListener.CommandStatus.UNKNOWN;
            default:
                break errorState;
            }

            // Reached by a plain `break`: in `Done`, or in `EndRegionTransfer` with a reply that
            // settled nothing.
            if(this.log != null) {
                this.log.logI(TAG, ".processResponse(): Firmware update DONE!");
            }

            return ICommandResponseListener.CommandStatus.COMMAND_SEND_OK;
        }

        if(this.log != null) {
            this.log.logE(TAG, ".processResponse(): Going in Error state!");
        }

        this.state = FirmwareUpdateCommand.State.Error;
        // Closes the image if an error interrupted the transfer, so a failed update does not keep
        // it open.
        if(this.file != null) {
            try {
                this.file.close();
            } catch (IOException e) {
                ;
            }

            this.file = null;
        }

        return ICommandResponseListener.CommandStatus.COMMAND_RECEIVE_FAIL_PARSING_RESPONSE;
    }

    @Override
    public String toString() {
        return "[FirmwareUpdateCommand] - State[" + this.state.toString() + "]";
    }

    public boolean firmwareUpdateDone() {
        return this.state == FirmwareUpdateCommand.State.Done;
    }

    /**
     * False before the first reply moves the state past `None`, and false once the update finishes
     * or fails.
     */
    public boolean continueSending() {
        return this.state != FirmwareUpdateCommand.State.Done && this.state != FirmwareUpdateCommand.State.None && this.state != FirmwareUpdateCommand.State.Error;
    }

    public boolean hasError() {
        return this.state == FirmwareUpdateCommand.State.Error;
    }

    /**
     * Fills `progStat` at most about once a second unless the percentage or count changes; between
     * updates it keeps its earlier values, except `prog`, which is recomputed on every call when
     * the total is known.
     */
    public void monitorProgress(FirmwareUpdateCommand.Progress progStat) {
        // Milliseconds, like progStrtTime.
        long crntTime = System.nanoTime() / 1000000L;
        if(this.progTtlSz > 0L) {
            // `+ 0.1` then truncation; for example, 500 of 1000 bytes gives 50.1, which truncates
            // to 50.
            progStat.prog = (long)(100.0D * this.progCrntCnt / this.progTtlSz + 0.1D);
            // Updates when the percentage changed or the one-second deadline in `progLastTime` has
            // passed.
            if(progStat.prog != this.progLastCnt || crntTime > this.progLastTime) {
                this.progLastCnt = (int)progStat.prog;
                this.progLastTime = crntTime + 1000L;
                // Guards against dividing by zero when called in the same millisecond the transfer
                // started.
                if(crntTime == this.progStrtTime) {
                    progStat.spd = 0;
                } else {
                    // Bytes per second, rounded; for example, 500 bytes after 2000 ms is 500 / 2.0
                    // = 250.
                    progStat.spd = (int)(this.progCrntCnt / ((crntTime - this.progStrtTime) / 1000.0F) + 0.5F);
                }

                progStat.timeSpent = (int)((crntTime - this.progStrtTime) / 1000.0F + 0.5F);
                if(progStat.spd == 0) {
                    progStat.timeLeft = 0;
                } else {
                    // Remaining bytes over speed; for example, (1000 − 500) / 250 = 2 seconds.
                    progStat.timeLeft = (int)((float)(this.progTtlSz - this.progCrntCnt) / progStat.spd + 0.5F);
                }
            }
        } else if(this.progCrntCnt != this.progLastCnt || crntTime > this.progLastTime) {
            this.progLastCnt = this.progCrntCnt;
            this.progLastTime = crntTime + 1000L;
            if(crntTime != this.progStrtTime) {
                progStat.spd = (int)(this.progCrntCnt / ((crntTime - this.progStrtTime) / 1000.0F) + 0.5F);
            } else {
                progStat.spd = 0;
            }
        }

    }

    /**
     * Region status codes, as processResponse tests them.
     */
    private static final class HwmRgnStatType {
        /**
         * `processResponse` treats 0 as success and 1 through 12 as failures; any other value is
         * ignored.
         */
        public static final int HWM_RS_SUCCESS = 0;
        public static final int HWM_RS_MISSING = 1;
        public static final int HWM_RS_ERASE_FAIL = 2;
        public static final int HWM_RS_PRGRM_FAIL = 3;
        public static final int HWM_RS_ADDR_FAIL = 4;
        public static final int HWM_RS_TMOUT_FAIL = 5;
        public static final int HWM_RS_CKSUM_FAIL = 6;
        public static final int HWM_RS_DEV_BIT_ERR = 7;
        public static final int HWM_RS_DEV_VRFY_ERR = 8;
        public static final int HWM_RS_DEV_LOCKED = 9;
        public static final int HWM_RS_DEV_VOLT_ERR = 10;
        public static final int HWM_RS_CMND_FAIL = 11;
        public static final int HWM_RS_NOT_RDY = 12;

        private HwmRgnStatType() {
        }
    }

    /**
     * Thrown by `getInfileCnt`; `processResponse` catches it and marks the total size unknown.
     */
    private static class FirmwareReadException extends HudException {
        private static final long serialVersionUID = 1L;

        public FirmwareReadException(String errorMessage, IEngineLogger log) {
            super(errorMessage, log);
        }
    }

    /**
     * `getAbsBin` sets `READ_OK`, `READ_ALL_ERASE` (used only inside its loop) and `READ_EOF`.
     */
    private static enum ReadStatType {
        READ_OK,
        READ_ERR,
        READ_SEG,
        READ_BLNK,
        READ_ALL_ERASE,
        READ_EOF,
        READ_EOF_ERR;

        private ReadStatType() {
        }
    }

    /**
     * `physicalAddress` is the image offset of the first byte, and `len` is how many of the 248
     * data bytes are filled.
     */
    private static class TxPktType {
        long physicalAddress;
        ByteBuffer data = ByteBuffer.allocate(TX_PKT_SZ);
        int len;

        TxPktType() {
        }
    }

    /**
     * One chunk read from the image; `physicalAddress` is the file offset it was read from.
     */
    private static class DataRecordType {
        long physicalAddress;
        int size;
        ByteBuffer data = ByteBuffer.allocate(DATA_RCRD_DATA_SZ);

        DataRecordType() {
        }
    }

    /**
     * A normal run goes `None`, `SecBb`, `SecBbConfirm`, `StartRegionTransfer`,
     * `WaitRegionStatusMessage`, then `FileTransfer` and `XmitPkt` alternately, then
     * `EndRegionTransfer` and `Done`. A HUD already in BB or BB2 mode goes from `None` straight to
     * `StartRegionTransfer`.
     */
    private static enum State {
        None,
        SecBb,
        SecBbConfirm,
        StartRegionTransfer,
        WaitRegionStatusMessage,
        FileTransfer,
        XmitPkt,
        EndRegionTransfer,
        Done,
        Error;

        private State() {
        }
    }

    /**
     * Filled by `monitorProgress`: times in seconds, speed in bytes per second and progress as a
     * percentage. The time fields and percentage are set only when the total size is known.
     */
    public static class Progress {
        public int timeSpent = 0;
        public int timeLeft = 0;
        public int spd = 0;
        public long prog = 0L;

        public Progress() {
        }
    }
}
