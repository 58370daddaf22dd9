/*
 * Connects a client to a hardware interface and a MsgScheduler in one of two modes. start() runs
 * normal operation; updateFirmware() drives a FirmwareUpdateCommand. Both end in init(), which
 * wires the scheduler and connects. Hardware events arrive in hardwareStatus, and scheduler
 * results arrive in onHUDCommandStatus. During an update, the command is re-enqueued after each
 * step until it finishes or fails. stop() clears all state, so that either mode can be entered
 * again.
 */
package com.garmin.android.hud.library;

import java.io.File;

class HudManager implements IHudManager, IHardwareNotification, ICommandResponseListener {

    private final static String TAG = "HudManager";

    private IEngineLogger log;

    private MsgScheduler msgScheduler;

    private IHardwareInterface hudInterface = null;
    /**
     * This ensures stopFirmwareUpdate reports only one terminal status per update. updateFirmware
     * resets it, and stop sets it.
     */
    boolean firmwareStopMode = false;
    private FirmwareUpdateCommand firmwareUpdateCommand = null;
    /**
     * firmwareUpdateProgress has the command fill this object, then reads its prog value.
     */
    private FirmwareUpdateCommand.Progress fwUpdateProgress = null;
    private IHardwareNotification clientHardwareNotification;
    /**
     * The counter is pre-incremented, so counts 1 to 4 pass the limit and the fifth NAK fails the
     * update. The counter is reset only by updateFirmware and stop, so NAKs add up across the
     * whole update.
     */
    private static final int MAX_RETRY_NAKN = 5;
    private int retryNaknCount = 0;
    private ICommandResponseListener clientCommandResponseListener;

    HudManager() {

    }

    /**
     * Firmware mode is defined only by whether the command exists. stopFirmwareUpdate and stop end
     * it by setting the command to null.
     */
    private boolean firmwareUpdateMode()
    {
        return (null != firmwareUpdateCommand);
    }

    /**
     * connect must come last: once the device connects, hardwareStatus enqueues onto msgScheduler,
     * which has to be built, listening and started by then.
     */
    private void init() {
        if (log != null)
            hudInterface.setLogger(log);
        
        msgScheduler = new MsgScheduler(hudInterface);
        msgScheduler.setCommandListener(this);
        if (log != null)
        	msgScheduler.setLogger(log);
        msgScheduler.start();
        hudInterface.connect(this); // connect to selected device
    }

    /**
     * stop sets all three fields to null, which is the state that start and updateFirmware
     * require.
     */
    private boolean managerRunning()
    {
        return (   (null != hudInterface) 
                && (null != clientHardwareNotification)
                && (null != msgScheduler) );
    }

    /**
     * This leaves firmware mode and notifies the client once. The interface and scheduler stay
     * set, so start and updateFirmware keep throwing until stop is called.
     */
    private void stopFirmwareUpdate( IHardwareNotification.HardwareStatus status, IHardwareNotification.HardwareStatusReason reason )
    {
        if( !firmwareStopMode )
        {
            firmwareStopMode = true;
            if( firmwareUpdateCommand != null )
                firmwareUpdateCommand = null;

            clientHardwareNotification.hardwareStatus( status, reason );
        }
    }

    @Override
    public boolean addCommandListener(ICommandResponseListener commandListener) {
        clientCommandResponseListener = commandListener;
        return true;
    }

    @Override
    public float firmwareUpdateProgress() {
        // Returns 0 outside firmware mode or when no progress object exists.
        float prog = 0.0f;
        if (firmwareUpdateMode() && null != firmwareUpdateCommand && null != fwUpdateProgress)
        {
            firmwareUpdateCommand.monitorProgress(fwUpdateProgress);
            prog = fwUpdateProgress.prog;
        }
        return prog;
    }

    @Override
    public IHardwareInterface getHardwareInterface() {
        return hudInterface;
    }

    @Override
    public IEngineLogger getLogger()
    {
    	return log;
    }
    
    @Override
    public String getVersion()
    {
    	String version = HudConstants.libraryVersion;
    	version += (null != BuildNumber.getBuildNumber() ? "." + BuildNumber.getBuildNumber() : ".dev");
        return version;
    }

    // CallBack Handler from Android HAL Layer
    @Override
    public void hardwareStatus( IHardwareNotification.HardwareStatus status, IHardwareNotification.HardwareStatusReason reason)
    {
        // Branches that return consume the event themselves. Every other case falls through to the
        // client forwarding at the end.
        switch( status )
        {
        case DEVICE_CONNECTED:
            // In firmware mode, the connection triggers the first enqueue of the update command,
            // and the client gets STARTED instead of DEVICE_CONNECTED.
            if (firmwareUpdateMode())
            {
                if (log != null)
                    log.logI(TAG, ".onHUDCommandStatus(): Enqueue the " + firmwareUpdateCommand.getClass().getName() + " command!");

                if (msgScheduler != null)
                    msgScheduler.enqueue(firmwareUpdateCommand);

                if (log != null)
                    log.logI(TAG, ".onHUDCommandStatus(): Report successfull start of Firmware Update!");

                clientHardwareNotification.hardwareStatus(IHardwareNotification.HardwareStatus.FIRMWARE_UPDATE_STATUS_CHANGED, IHardwareNotification.HardwareStatusReason.STARTED);
                return;
            }
            break;

        case DEVICE_DISCONNECTED:
            // The scheduler is cleaned up before anything is reported. During an update, a
            // disconnect is reported only as FAILED.
            if( null != msgScheduler )
                msgScheduler.cleanUp();

            if (firmwareUpdateMode())
            {
                stopFirmwareUpdate( IHardwareNotification.HardwareStatus.FIRMWARE_UPDATE_STATUS_CHANGED, IHardwareNotification.HardwareStatusReason.FAILED );
                return;
            }
            break;

        case DEVICE_DATA_AVAILABLE:
            if( null != msgScheduler )
            {
                // Raw response bytes go to the scheduler, not the client. Without a scheduler, the
                // event is passed to the client instead.
                msgScheduler.responseDataAvailable(hudInterface.takeAvailableData());
                return;
            }
            break;

        default:
            break;
        }

        clientHardwareNotification.hardwareStatus( status, reason );
    }

    @Override
    public boolean isConnected() {
        return ((null != hudInterface) && (hudInterface.isConnected()));
    }

    @Override
    public void newDeviceAvailable(HudClientDeviceInfo newDevice) {
        clientHardwareNotification.newDeviceAvailable(newDevice);
    }

    @Override
    public void onHUDCommandStatus(IHudCommand command, ICommandResponseListener.CommandStatus status, IHudCommandResponse response) {
        // Every scheduler callback during an update first gives the client a PROGRESS notice,
        // whatever the status.
        if (firmwareUpdateMode())
        {
            clientHardwareNotification.hardwareStatus(IHardwareNotification.HardwareStatus.FIRMWARE_UPDATE_STATUS_CHANGED, IHardwareNotification.HardwareStatusReason.PROGRESS );
        }

        // A null command with SEND_OK is reported as DEVICE_RECONNECTED. Any other status with a
        // null command is dropped.
        if (null == command)
        {
            if (status == ICommandResponseListener.CommandStatus.COMMAND_SEND_OK)
                clientHardwareNotification.hardwareStatus(IHardwareNotification.HardwareStatus.DEVICE_RECONNECTED, IHardwareNotification.HardwareStatusReason.CLIENT_DEVICE_STORED );

            return;
        }

        if (firmwareUpdateMode())
        {
            if (status == ICommandResponseListener.CommandStatus.COMMAND_SEND_OK)
            {
                // The checks run in order. While more steps remain, the same command is
                // re-enqueued. Otherwise it reports ENDED or FAILED, and if neither applies
                // nothing happens.
                if (firmwareUpdateCommand.continueSending())
                {
                    msgScheduler.enqueue(firmwareUpdateCommand);
                }
                else if (firmwareUpdateCommand.firmwareUpdateDone())
                {
                    if (log != null)
                        log.logI(TAG, ".onHUDCommandStatus(): Report successfull finish of Firmware Update!");
                    stopFirmwareUpdate(IHardwareNotification.HardwareStatus.FIRMWARE_UPDATE_STATUS_CHANGED, IHardwareNotification.HardwareStatusReason.ENDED);
                }
                else if (firmwareUpdateCommand.hasError())
                {
                    if (log != null)
                        log.logE(TAG, ".onHUDCommandStatus(): Failed due to internal command error!");
                    stopFirmwareUpdate(IHardwareNotification.HardwareStatus.FIRMWARE_UPDATE_STATUS_CHANGED, IHardwareNotification.HardwareStatusReason.FAILED);
                }
            }
            else if (ICommandResponseListener.CommandStatus.COMMAND_RECEIVE_ACKNOWLEDGED != status)
            {
                if (ICommandResponseListener.CommandStatus.COMMAND_RECEIVE_NOT_ACKNOWLEDGED == status)
                {
                    // Because of short-circuiting, when no steps remain the counter is not
                    // incremented and the update fails straight away.
                    if (firmwareUpdateCommand.continueSending() && (++retryNaknCount < MAX_RETRY_NAKN))
                    {
                        if (log != null)
                            log.logW(TAG, ".onHUDCommandStatus(): Retry the last step due to NAKN; Retry count: " + retryNaknCount);
                        msgScheduler.enqueue(firmwareUpdateCommand);
                    }
                    else
                    {
                        if (log != null)
                            log.logE(TAG, ".onHUDCommandStatus(): Failed due to many NAKN received; Retry count: " + retryNaknCount);
                        stopFirmwareUpdate(IHardwareNotification.HardwareStatus.FIRMWARE_UPDATE_STATUS_CHANGED, IHardwareNotification.HardwareStatusReason.FAILED);
                    }
                }
                else
                {
                    if (log != null)
                        log.logE(TAG, ".onHUDCommandStatus(): Failed due to bad command response status: " + status.toString());
                    stopFirmwareUpdate(IHardwareNotification.HardwareStatus.FIRMWARE_UPDATE_STATUS_CHANGED, IHardwareNotification.HardwareStatusReason.FAILED);
                }
            }
        }
        else
        {
            // Outside firmware mode, results are passed to the client listener, if one was added.
            if (null != clientCommandResponseListener)
                clientCommandResponseListener.onHUDCommandStatus(command, status, response);
        }
    }

    @Override
    public void pushCommand(IHudCommand command) {
        // Commands are silently dropped before start, after stop and during a firmware update.
        if ((null != msgScheduler) && !firmwareUpdateMode())
            msgScheduler.enqueue(command);
    }

    @Override
    public void setLogOutput(IEngineLogger logger) {
        // This may be called before start; init then passes the logger to the interface and the
        // scheduler.
        log = logger;

        if (null != msgScheduler)
            msgScheduler.setLogger(log);
    }

    @Override
    public void start(IHardwareInterface hwInterface, IHardwareNotification clientHardwareNtfLstr) {
        if (log != null)
            log.logI(TAG, ".start()");

        if (null == hwInterface || null == clientHardwareNtfLstr)
            throw new WrongStateOrCallParameters("Cannot start HudManager without a valid IHardwareInterface instance", log);
        // The checks run in order: a missing argument, then firmware mode, then an already running
        // manager. Each one throws WrongStateOrCallParameters.
        if (firmwareUpdateMode())
            throw new WrongStateOrCallParameters("Cannot start HudManager while in Firware Update mode!", log);
        if (managerRunning())
            throw new WrongStateOrCallParameters("HudManager already started!", log);

        hudInterface = hwInterface;
        clientHardwareNotification = clientHardwareNtfLstr;
        init();
    }

    @Override
    public void stop() {
        if (log != null)
            log.logI(TAG, ".stop()");

        // Teardown order: disconnect the interface, terminate the scheduler, then drop the
        // firmware state. firmwareStopMode is set so that no late stop notice reaches a client
        // that has already been cleared.
        if (null != hudInterface)
        {
            hudInterface.disconnect();
            hudInterface = null;
        }

        if (null != msgScheduler)
        {
            msgScheduler.terminate();
            msgScheduler = null;
        }

        if (null != firmwareUpdateCommand)
        {
            firmwareUpdateCommand = null;
            firmwareStopMode = true;
        }

        if (null != fwUpdateProgress)
            fwUpdateProgress = null;

        retryNaknCount = 0;
        // Clearing the client makes managerRunning false, so start or updateFirmware may be called
        // again.
        clientHardwareNotification = null;
    }

    @Override
    public void updateDeviceInfo(HudClientDeviceInfo selectedDevice) {
        clientHardwareNotification.updateDeviceInfo(selectedDevice);
    }

    @Override 
    public void updateFirmware(IHardwareInterface hwInterface, IHardwareNotification clientHardwareNtfLstr, String filePath, String secondaryFilePath)
    {
        if (log != null)
            log.logI(TAG, ".updateFirmware()");

        if (null == hwInterface || null == clientHardwareNtfLstr)
            throw new WrongStateOrCallParameters("Cannot start Firmware Update without a valid IHardwareInterface instance", log);
        if (firmwareUpdateMode())
            throw new WrongStateOrCallParameters("Already in Firware Update mode!", log);
        if (managerRunning())
            throw new WrongStateOrCallParameters("Cannot start Firware Update while HudManager is running!", log);

        // Only the main path is checked for existence and readability. secondaryFilePath is passed
        // to the command unchecked, and it may be null.
        if (null == filePath)
            throw new WrongStateOrCallParameters("Main firmware file path is null!", log);
        File file = new File(filePath);
        if (!file.exists() || !file.canRead())
            throw new WrongStateOrCallParameters("Bad firmware file: "  + filePath, log);

        hudInterface = hwInterface;
        clientHardwareNotification = clientHardwareNtfLstr;
        firmwareUpdateCommand = new FirmwareUpdateCommand(filePath, secondaryFilePath, log);
        fwUpdateProgress = new FirmwareUpdateCommand.Progress();
        retryNaknCount = 0;
        // Resetting this lets stopFirmwareUpdate report the outcome of this new update.
        firmwareStopMode = false;
        init();
    }
	
}
