/*
 * Mutable holder for one bank's payment service name, which starts as an empty string.
 */
package ibase.bankIntegration;

public class BankBean {
	
	String payInitService = "";
	
	public String getPayInitService() {
		return payInitService;
	}
	public void setPayInitService(String payInitService) {
		this.payInitService = payInitService;
	}
}
