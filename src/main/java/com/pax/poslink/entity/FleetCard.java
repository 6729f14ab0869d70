/*
 * Holds fleet-card prompt answers as strings starting empty, each tagged with the extension-data
 * key it travels under. Several keys shorten the field name, such as VEHICLENO for VehicleNumber
 * and JOBNO for JobNumber, while JobID and VehicleID have their own keys, JOBID and VEHICLEID.
 */
package com.pax.poslink.entity;

import com.pax.poslink.internal.model.ExtDataName;

/**
 * Fleet card prompts of a transaction.
 */
public class FleetCard {
    @ExtDataName("ODOMETER")
    public String Odometer = "";
    @ExtDataName("VEHICLENO")
    public String VehicleNumber = "";
    @ExtDataName("JOBNO")
    public String JobNumber = "";
    @ExtDataName("DRIVERID")
    public String DriverID = "";
    @ExtDataName("EMPLOYEENO")
    public String EmployeeNumber = "";
    @ExtDataName("LICENSENO")
    public String LicenseNumber = "";
    @ExtDataName("JOBID")
    public String JobID = "";
    @ExtDataName("DEPARTMENTNO")
    public String DepartmentNumber = "";
    @ExtDataName("CUSTOMERDATA")
    public String CustomerData = "";
    @ExtDataName("USERID")
    public String UserID = "";
    @ExtDataName("VEHICLEID")
    public String VehicleID = "";
    @ExtDataName("FLEETPROMPTCODE")
    public String FleetPromptCode = "";
}
