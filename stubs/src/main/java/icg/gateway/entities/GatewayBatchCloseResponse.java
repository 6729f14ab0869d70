/* Stand-in for the point-of-sale host application's plug-in API (outside code): only what the plug-ins use. */
package icg.gateway.entities;

public class GatewayBatchCloseResponse {
	public boolean canBeClosed;
	public String message;
	public String terminalId;
	public String batchReferenceNumber;
	public double batchTotalAmount;

	@Override
	public String toString() {
		return "canBeClosed=" + canBeClosed + " message=" + message + (terminalId == null ? "" : " terminalId=" + terminalId)
				+ (batchReferenceNumber == null ? "" : " batchReferenceNumber=" + batchReferenceNumber + " batchTotalAmount=" + batchTotalAmount);
	}
}
