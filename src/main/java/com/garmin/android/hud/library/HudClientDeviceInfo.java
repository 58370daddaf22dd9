package com.garmin.android.hud.library;

/**
 * Instances of this class should be used to hold information about HUD device available for connecting to.
 *
 */
public class HudClientDeviceInfo {

    private String name;
    private String uniqueAddress;
    private boolean available;
    private boolean paired;
    private String serialNumber;

    /**
     * Return the ESN of the device
     * 
     * @return String
     */
    public String getESN() {
        // The ESN is held in serialNumber; it stays null until setESN is called.
        return this.serialNumber;
    }

    /**
     * Return the name of the device
     * 
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Return the Mac Address of the device
     * 
     * @return String
     */
    public String getUniqueAddress() {
        return uniqueAddress;
    }

    /**
     * Return true if the device is available, otherwise false
     * 
     * @return boolean
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * Return true if the device is paired, otherwise false
     * 
     * @return boolean
     */
    public boolean isPaired() {
        return paired;
    }

    /**
     * Set if the device is available
     * 
     * @param available
     *            boolean
     */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Set the ESN of the device
     * 
     * @param serialNumber
     *            String
     */
    public void setESN(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Set the name of the device
     * 
     * @param name
     *            String
     */
    public void setName(String name) {
    	// Only the name is normalized: null becomes "". A name that was never set is still null,
    	// and toString then prints "null".
    	if (name == null)
    		this.name = "";
    	else
    		this.name = name;
    }

    /**
     * set if the device is paired
     * 
     * @param paired
     *            boolean
     */
    public void setPaired(boolean paired) {
        this.paired = paired;
    }

    /**
     * Set the Mac Address of the device
     * 
     * @param uniqueAddress
     *            String
     */
    public void setUniqueAddress(String uniqueAddress) {
        // Stored as given, null included.
        this.uniqueAddress = uniqueAddress;
    }
    
    @Override
    public String toString()
    {
        // Two lines: the name, then the unique address.
        return name + "\n" + uniqueAddress;
    }
}
