/*
 * Sends a request to one host from a stored list of service hosts, failing over from host to host
 * and refetching the list when requests fail. Subclasses supply storage for the list and the
 * current host, the list fetch, a connectivity check and the HTTP call. requestUrl first fills
 * empty storage, then tries the hosts starting from the stored current one, giving each up to
 * three attempts. The first failure after a reset may refetch the list and restart the round
 * through an internal exception.
 */
package br.com.raldazo.taxifonedriver.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TaxifoneServiceRequest {
	
	private static final String TAG = TaxifoneServiceRequest.class.getSimpleName();
	
	private static final int REQUEST_ATTEMPTS = 3;
	
	private static final int TIME_BETWEEN_ATTEMPTS = 1000; // ms
	
	public static final String SERVICE_HOSTS_CURRENT_PREFS_KEY = "taxifoneService.hosts.current";
	public static final String SERVICE_HOSTS_LIST_PREFS_KEY = "taxifoneService.hosts.list";
	
	
	/**
	 * Set by the first refetch that a failed attempt triggers, so later failures keep the stored
	 * list until resetState clears it; this stops the restart through
	 * AddressListHasChangedException from repeating.
	 */
	private boolean isConfigUpdated;

	/**
	 * The default logger's error prints only the throwable's class and message to standard error;
	 * setSimpleLogger may replace it, even with null, which the log helpers allow.
	 */
	private SimpleLogger simpleLogger = new SimpleLogger() {
		public void info(String msg) {
			System.out.println(msg);
		}

		public void error(String msg, Throwable t) {
			System.err.println(t.getClass().getName() + ": " + t.getMessage());
		}
	};
	
	
	public void resetState() {
		this.isConfigUpdated = false;
	}
	
	public String requestUrl(String url, String jsonParams) {
		updateServiceAddressListIfNeeded();
		
		String response = requestUrlOnCurrentServiceHosts(url, jsonParams);
		
		if(response != null) {
			return response;
		}
			
		// Once every host has failed, a freshly fetched list is saved; if it adds no address
		// beyond the previous one, it throws, since another round would hit the same hosts;
		// otherwise the hosts are tried once more.
		List<String> previousServiceAddressList = getServiceAddressList();
		List<String> serviceAddressList = fetchServiceAddressList();
		
		saveServiceAddressList(serviceAddressList);
		
		if(previousServiceAddressList.containsAll(getServiceAddressList())) {
			throw new RuntimeException("não foi possível obter resposta do serviço; método: " + url);
		}
		else {
			return requestUrlOnCurrentServiceHosts(url, jsonParams);
		}
	}

	private String requestUrlOnCurrentServiceHosts(String url, String jsonParams) {
		try {
			String currentHost = getCurrentServiceAddress();
			List<String> serviceAddressList = getServiceAddressList();
			
			// A stored current host that is not in the list is replaced by the first entry, so the
			// rotation starts at a listed host; with an empty list no host is tried and null comes
			// back.
			if (!serviceAddressList.contains(currentHost) && !serviceAddressList.isEmpty()) {
				currentHost = serviceAddressList.get(0);
				saveCurrentServiceAddress(currentHost);
			}
			
			for(String host : queueServiceHosts(currentHost)) {
				String response = tryToRequestUrlUpToMaxAttempts(host, url, jsonParams);
				
				if(response != null) {
					saveCurrentServiceAddress(host);
					return response;
				}
			}

			return null;
		}
		catch(AddressListHasChangedException e) {
			logInfo("configurações mudaram; tentando novamente com novas configurações");
			
			return requestUrlOnCurrentServiceHosts(url, jsonParams);
		}
	}

	/**
	 * Rotates the list so the current host comes first and the others keep their order. For [a, b,
	 * c, d] with current c, indexOfCurrent is 2 and movement is 2: a goes to slot 2, b to 3, c to
	 * 0 and d to 1, giving [c, d, a, b].
	 */
	private List<String> queueServiceHosts(String currentHost) {
		List<String> serviceAddressList = getServiceAddressList();
		
		if (serviceAddressList.size() == 1 || !serviceAddressList.contains(currentHost)) {
			return serviceAddressList;
		}

		String[] serviceAddressListArray = new String[serviceAddressList.size()];
		int indexOfCurrent = serviceAddressList.indexOf(currentHost);

		if (indexOfCurrent == 0) {
			return serviceAddressList;
		}

		int movement = serviceAddressList.size() - indexOfCurrent;

		for (int i = 0; i < serviceAddressList.size(); i++) {

			if (i < indexOfCurrent) {
				serviceAddressListArray[i + movement] = serviceAddressList.get(i);
			}
			else {
				serviceAddressListArray[i - indexOfCurrent] = serviceAddressList.get(i);
			}
		}

		return Arrays.asList(serviceAddressListArray);
	}

	/**
	 * Returns the body of the first successful call, or null after three failed attempts, waiting
	 * one second after each failure. A non-success status is turned into an exception so it takes
	 * the same retry path; with no network connection the exception is rethrown at once.
	 */
	protected String tryToRequestUrlUpToMaxAttempts(String host, String url, String jsonParams) {
		int numberOfAttempts = 0;
		
		while(numberOfAttempts < REQUEST_ATTEMPTS) {
			String fullUrl = host + "/" + url;
			
			try {
				HttpRequestResult httpRequestResult = makeWebCall(fullUrl, jsonParams);
				
				if(httpRequestResult.isSuccess()) {
					return httpRequestResult.getBody();
				}
				else {
					throw new RuntimeException("status HTTP: " + httpRequestResult.getStatusCode() + "; resposta: " + httpRequestResult.getBody());
				}
			}
			catch(Exception e) {
				logError("erro ao realizar requisição - url: " + fullUrl + "; corpo: " + jsonParams, e);
				
				if(!thereIsNetworkConnection()) {
					throw e;
				}
				
				// Only the first failure on a host, and only once per reset, refetches the list; a
				// changed list is saved and the caller restarts across the new hosts.
				if(numberOfAttempts == 0 && !isConfigUpdated) {
					List<String> newServiceAddresses = fetchServiceAddressList();
					isConfigUpdated = true;
					
					if(addressListHasChanged(newServiceAddresses)) {
						saveServiceAddressList(newServiceAddresses);
						throw new AddressListHasChangedException();
					}
					else {
						logInfo("configurações não mudaram; continuando...");
					}
				}
				
				numberOfAttempts++;
				
				try {
					logInfo("tentativas de realizar requisição: " + numberOfAttempts + "; aguardando " + TIME_BETWEEN_ATTEMPTS + " (ms) para nova tentativa");
					
					Thread.sleep(TIME_BETWEEN_ATTEMPTS);
				}
				catch(InterruptedException ie) {
					logError("erro ao requisitar serviço: " + url, ie);
					
					throw new RuntimeException("erro ao requisitar serviço: " + url, ie);
				}
			}
		}
		
		return null;
	}

	/**
	 * The list counts as changed only when the new one holds an address missing from the stored
	 * one; removals alone do not count.
	 */
	private boolean addressListHasChanged(List<String> newServiceAddresses) {
		return !getServiceAddressList().containsAll(newServiceAddresses);
	}

	
	public void setSimpleLogger(SimpleLogger simpleLogger) {
		this.simpleLogger = simpleLogger;
	}

	protected void logInfo(String msg) {
		if (simpleLogger != null) {
			simpleLogger.info(msg);
		}
	}

	protected void logError(String msg, Throwable t) {
		if (simpleLogger != null) {
			simpleLogger.error(msg, t);
		}
	}
	

	/**
	 * Runs when the current host or the list is missing or empty, taking the first fetched address
	 * as current; a null or empty fetch stores an empty list and an empty current host.
	 */
	private void updateServiceAddressListIfNeeded() {
		String currentServiceAddress = getCurrentServiceAddress();
		List<String> serviceAddressList = getServiceAddressList();
		
		if(currentServiceAddress == null || serviceAddressList == null || serviceAddressList.isEmpty()) {
			List<String> newServiceAddresses = fetchServiceAddressList();
			
			if(newServiceAddresses != null && !newServiceAddresses.isEmpty()) {
				saveServiceAddressList(newServiceAddresses);
				saveCurrentServiceAddress(newServiceAddresses.get(0));
			}
			else {
				saveServiceAddressList(new ArrayList<String>());
				saveCurrentServiceAddress("");
			}
		}
	}
	

	protected abstract List<String> fetchServiceAddressList();
	
	protected abstract String getCurrentServiceAddress();
	
	protected abstract void saveCurrentServiceAddress(String serviceAddress);
	
	protected abstract List<String> getServiceAddressList();
	
	protected abstract void saveServiceAddressList(List<String> serviceAddressList);
	
	protected abstract boolean thereIsNetworkConnection();

	protected abstract HttpRequestResult makeWebCall(String httpRequestUrl, String jsonParams);
	
	
	public interface SimpleLogger {
		public void info(String msg);

		public void error(String msg, Throwable t);
	}
	
	class AddressListHasChangedException extends RuntimeException {
	}
}
