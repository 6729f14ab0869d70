/* Stand-in for the point-of-sale host application's plug-in API (outside code): only what the plug-ins use. */
package icg.gateway.entities;

public class ElectronicPaymentConfiguration {
	public android.app.Activity activity;
	public String internalStoragePath;
	public String pinPadIP;
	public String pinPadPort;
	public String gatewayUser;
	public String gatewayPassword;
	public String terminal;
	public String gatewayName;
	public boolean canAdjustTips;
	public boolean supportsManualCardInput;
	/** BAC Costa Rica: the terminal id of each payment plan. */
	public String bacColonesCreditCard;
	public String bacColonesTasaCeroTresMeses;
	public String bacColonesTasaCeroSeisMeses;
	public String bacColonesTasaCeroDiezMeses;
	public String bacColonesTasaCeroDoceMeses;
	public String bacColonesMinicuotaDoceMeses;
	public String bacColonesMinicuotaDieciochoMeses;
	public String bacColonesMinicuotaVeinticuatroMeses;
	public String bacColonesTreintaiseisMeses;
	public String bacColonesGanePremios;
	public String bacDollarsCreditCard;
	public String bacDollarsTasaCeroTresMeses;
	public String bacDollarsTasaCeroSeisMeses;
	public String bacDollarsTasaCeroDiezMeses;
	public String bacDollarsTasaCeroDoceMeses;
	public String bacDollarsMinicuotaDoceMeses;
	public String bacDollarsMinicuotaDieciochoMeses;
	public String bacDollarsMinicuotaVeinticuatroMeses;
	public String bacDollarsMinicuotaTreintaiseisMeses;
	public String bacDollarsGanePremios;
	public String commerceName;
	public String commerceCode;
	public String sourceKey;
	public String applicationProfileId;
	public String merchantProfileId;
	public String serviceKey;
	public String serviceId;
	public String merchantId;
	public String agentBank;
	public String identityToken;
	public String clientIP;
	public String pin;
	public int environment;
}
