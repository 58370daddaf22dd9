package com.garmin.android.hud.library;

/**
 * Implement the ICommandResponseListener interface to process the HUD command responses
 *
 */
interface ICommandResponseListener {

    /**
     * That method is invoked once a confirmation package is received from HUD device for a previous sent package.
     * @param command is a IHudCommand instance representing the package sent and confirmed by HUD device.
     * @param status holds the receive status from HUD.
     * @param response holds the received data from HUD for command specified by commandInstance
     */
    void onHUDCommandStatus(IHudCommand command, ICommandResponseListener.CommandStatus status, IHudCommandResponse response);    
    

 /**
  * In firmware mode HudManager advances on COMMAND_SEND_OK, retries on NOT_ACKNOWLEDGED, ignores
  * ACKNOWLEDGED and fails on the rest.
  */
 public enum CommandStatus {
     COMMAND_SEND_OK, UNKNOWN, COMMAND_RECEIVE_TIMEOUT,
     COMMAND_RECEIVE_ACKNOWLEDGED, COMMAND_RECEIVE_NOT_ACKNOWLEDGED, COMMAND_RECEIVE_FAIL_PARSING_RESPONSE
     // PARSING / DESERIALIZE GOES WRONG SO BAD DATA
 }
}
