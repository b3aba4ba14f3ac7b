/*
 * Voids an earlier card payment on a card reader terminal. The caller gives the transaction id and
 * the first four digits of the original card. A background thread then opens the reader, asks for
 * the card and polls until the reader answers. It checks that the card's PAN starts with those
 * four digits, then posts an encrypted track and card number to the void endpoint. Every outcome
 * comes back through VoidTransactionListener. voidPayment stores the listeners and ids in fields
 * before starting the thread, which reads them later.
 */
package com.welvetix.api.terminal;

import com.welvetix.api.ZoopAPI;
import com.welvetix.cardreader.driver.CardReaderDriver;
import com.welvetix.commons.APIParameters;
import com.welvetix.commons.Extras;
import com.welvetix.commons.IOConnectionManager;
import com.welvetix.commons.ZLog;
import com.welvetix.commons.ZoopCardUtils;
import com.welvetix.commons.ZoopSession;
import com.welvetix.commons.ZoopSessionHTTPJSONResponseException;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.json.JSONObject;

public class ZoopTerminalVoidPayment extends ZoopTerminal{
	
	/**
	 * Told whether the user may abort the void and, at the end, of success or failure; assigned in
	 * voidPayment and used from the worker thread.
	 */
	protected VoidTransactionListener voidTransactionListener = null;
	protected DeviceSelectionListener deviceSelectionListener = null;

	/**
	 * Substituted for TRANSACTION_ID in the void endpoint URL.
	 */
	protected String transactionId = null;
	
	/**
	 * First 4 card digits
	 */
	private String first4Digits = null;
    
	
	/**
	 * Reads the card for the void, filling readCardData with the card output.
	 * @param sendData 
	 * @param readCardData
	 */
	protected final int readCardForVoid(String sendData, StringBuffer readCardData) 
		throws ZoopTerminalException, Exception{

		// One Calendar snapshot feeds all six date and time fields, so they describe the same
		// instant.
		Calendar now = Calendar.getInstance();        
		APIParameters apiParameters =  APIParameters.getInstance();   
		
		//AIDs das applications 1 e 2
		String applicationsHex="";                
        // Configured applications are gathered by prefix, first "1" then "2", and appended in that
        // order.
        String[] emvApplications = {"1","2"};
        int i;
        for(int j=0;j<emvApplications.length;j++){
	        Vector<String> vectorEmvApplications =  getApplicationsByPrefix(getCardConfig().getJSONArray("emvApplicationsParameters"),emvApplications[j]);        
	        for(i=0 ; i<vectorEmvApplications.size(); i++){
	        		// Each application found is appended with a "04" prefix ahead of its value.
	        		applicationsHex+="04"+ vectorEmvApplications.get(i); //04==hex(4)   	
	        }
        }
        
        // Integer quotient of the hex length by 4, padded to two places; for example, 16 hex
        // characters give 4.
        String applicationsLength=Extras.leftPadZerosInteger(applicationsHex.length()/4,2);//length de Tag+Length+Value por AID. Entao length total = applicationsHex/4;
		
		// Format command to read card
		String commandReadCard = APIParameters.getInstance().getStringParameter("Global Payments Acquirer Network Id")
        + "00000000000000"
        + Integer.toString(now.get(Calendar.YEAR)).substring(2,4) //ano
        + Extras.rPadZero(now.get(Calendar.MONTH)+1, 0, 2) //mes
        + Extras.rPadZero(now.get(Calendar.DAY_OF_MONTH), 0, 2) //dia do mes
        + Extras.rPadZero(now.get(Calendar.HOUR_OF_DAY), 0, 2) //hora
        + Extras.rPadZero(now.get(Calendar.MINUTE), 0, 2) //min
        + Extras.rPadZero(now.get(Calendar.SECOND), 0, 2) //seg
        + sendData //valor
        + applicationsLength
        + applicationsHex
        + "0"; //vazio
		
		// The terminal is prepared before the request; any non-zero reply throws before polling
		// starts.
		prepareTerminal();				
		int retorno = sendVoidRequest(commandReadCard);
		StringBuffer messageBuffer = new StringBuffer();
		if (retorno != 0)
			throw new ZoopTerminalException(677023, retorno );
			
		// The insert-card prompt replaces [pan_first4] with first4Digits, so that field must be
		// set before this runs.
		if (retorno == 0){
			//show message of insert card
			showTerminalMessageInApplication(apiParameters.getStringParameter(878210).replace("[pan_first4]", this.first4Digits), TerminalMessageType.ACTION_INSERT_CARD);	
			// Poll counter, passed to sleepPoolingTerminal before each poll and incremented after
			// it.
			int tentativas = 0;
			do {
				ZoopCardUtils.sleepPoolingTerminal(tentativas);
				// Fills readCardData with card output and messageBuffer with reader text.
				retorno = pollCardReading(readCardData, messageBuffer);

				//OBS.: a ordem dos ifs eh importante
				if ( 2 == retorno ) {
						// Result 2 forwards the reader's own text to the application as a WAIT
						// message.
						showTerminalMessageInApplication(messageBuffer.toString(), TerminalMessageType.WAIT);
				} else if ( 41 == retorno ){
						// Result 41 asks for the chip card on both the application and the reader
						// display, and polling continues.
						showTerminalMessageInApplication(apiParameters.getStringParameter("terminal_message_read_error"), TerminalMessageType.ACTION_INSERT_CHIP_CARD);
						cardReader.displayMessage(apiParameters.getStringParameter("terminal_display_read_error"));
				} else if ( (retorno == 1) && cancelled ) {
					// Result 1 after a cancel stops the reader; the loop then ends because
					// cancelled is set.
					stopReadingCard();
				} else if ( 13 == retorno ) {
					// Result 13 requests an abort and stops reading; 13 is not a repeat code, so
					// the loop ends.
					requestAbortCharge(8781025);
					stopReadingCard();
				} else {
					// Any other code, including 0 or an uncancelled 1, may show the pre-timeout
					// warning.
					if(isWaitTimeout()){
						applicationDisplayListener.showMessage(apiParameters.getStringParameter(878205), TerminalMessageType.WAIT_TIMEOUT_PRETIMEOUT_WARNING);					
					}
				}
				// Polling repeats only on 2, 41 or 1, and only while not cancelled and not timed
				// out.
				tentativas++;
			} while (
					(
							(2 == retorno) 
                            || (41 == retorno)
							|| (1 == retorno)
					) 
                    && !cancelled && !isTimedOut() 
			);
		}
		
		// Only 0 keeps the reader session open for the caller.
		if (retorno == 0) {
			//OK
		} else {
			// Timeout is checked first and returns 1005 without finishVoid. Otherwise the raw code
			// is returned; for example, a cancel that ended on 1 returns 1 after finishVoid.
			stopReadingCard();
			if(isTimedOut())
				return 1005;
			finishVoid();
		}
		return retorno;

	}
	
	
	/**
	 * Takes id and payment_method.first4_digits from the JSON; org.json getString throws if either
	 * key is missing, before any thread starts.
	 */
	public boolean voidPayment(
			final JSONObject joVoidData,
			final DeviceSelectionListener deviceSelectionListener,
            final VoidTransactionListener voidTransactionListener,
            final ApplicationDisplayListener applicationDisplayListener
) throws Exception {
		transactionId = joVoidData.getString("id");
		first4Digits = joVoidData.getJSONObject("payment_method").getString("first4_digits");
		return voidPayment(
				transactionId, 
				first4Digits,
				deviceSelectionListener,
				voidTransactionListener,
				applicationDisplayListener
				);
	}

	
	/**
	 * @param _transactionId
	 * @param _first4Digits
	 * @param _deviceSelectionListener
	 * @param _voidTransactionListener
	 * @param _applicationDisplayListener
	 * @return
	 * @throws Exception
	 */
	public boolean voidPayment(
									final String _transactionId, 
									final String _first4Digits,
									final DeviceSelectionListener _deviceSelectionListener,
									final VoidTransactionListener _voidTransactionListener,
									final ApplicationDisplayListener _applicationDisplayListener
									)
			throws Exception {

		// All state the worker thread reads is stored here, before the thread is created.
		this.voidTransactionListener = _voidTransactionListener;
		this.applicationDisplayListener = _applicationDisplayListener;
		this.deviceSelectionListener = _deviceSelectionListener;
		this.transactionId = _transactionId;
		this.first4Digits = _first4Digits;

        try{

    		ZLog.t(677318, _transactionId);

	    	//Realiza operacao em uma thread nova
			@SuppressWarnings("serial")
			final class VoidTransactionThread extends Thread {
	
				/**
				 * The thread keeps its own copy of the expected first four digits for the later
				 * comparison.
				 */
				private ZoopTerminalVoidPayment payment = null;
				private String first4Digits = null;

				public VoidTransactionThread(ZoopTerminalVoidPayment _payment, String _first4Digits) {
		        	// The thread name carries its start time.
		        	super("Zoop VTT " + Extras.getFormattedDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
					this.payment = _payment;
					this.first4Digits = _first4Digits;
		        }
		        @Override
		        public final void run() {
		        
		    		APIParameters apiParameters = APIParameters.getInstance();
		    		try {
		    			
		    			TerminalListManager.getCurrentSelectedZoopTerminal();
		    			// The card reader driver is built over a connection from
		    			// IOConnectionManager, which receives the device selection and display
		    			// listeners.
		    			this.payment.cardReader = new CardReaderDriver(IOConnectionManager.getInstance().getZoopTerminalIOConnection(ZoopAPI.getApplicationContext(), true, payment.deviceSelectionListener, this.payment.applicationDisplayListener)); 

/* -------------------------- TELA INICIAL -------------------------- */

		                payment.abortable = true;
		                // The user may abort while the card is being read.
		                this.payment.voidTransactionListener.currentVoidTransactionCanBeAbortedByUser(payment.abortable);
		            	payment.applicationDisplayListener.showMessage(apiParameters.getStringParameter(878172),TerminalMessageType.WAIT);
		            	payment.setStep(7);

		    			// Formata mensagem de espera
		            	payment.applicationDisplayListener.showMessage(apiParameters.getStringParameter(878202), TerminalMessageType.WAIT);

		            	
/* -------------------------- LEITURA DO CARTAO -------------------------- */

	    				//Le o cartao, recebendo os dados pertinentes a esta transacao
			        	StringBuffer getCardData = new StringBuffer();
		        		// Clears any earlier cancel so it cannot end this read at once.
		        		synchronized (payment.cancelled) {
		                	payment.cancelled = false;
		        		}
			            // The amount string goes into the read command as the value field.
			            int getCardResult = payment.readCardForVoid(payment.getAmountString(), getCardData);

		    			JSONObject joCardInformation = new JSONObject();
		    			String stDecryptedPAN = null;
		    			String internalTrack = null;

		    			// Card data is parsed only when reading returned 0.
		    			if (getCardResult == 0) {
		    				
		    				//Obtem informacoes do cartao (objeto JSON)
		                	ZoopCardUtils.getCardInformationFromGetCardOutput( getCardData, joCardInformation );
	 		                
				            // The first two characters of the card output become the response
				            // code; non-numeric text throws and ends in the generic failure below.
				            payment.responseCode = Integer.parseInt(getCardData.substring(0,2));
	
	                        //Monta data string associada ao cartao
                            String stPaymentData = joCardInformation.getString("raw_track_2");
				
				    		// One-element array used as an out-parameter for the PAN length.
				    		int[] iPanLenght=new int[1];
				    		stDecryptedPAN = payment.decryptPan(
				    				joCardInformation.getString("encrypted_pan"),
				    				iPanLenght
				    				);
	
				    		internalTrack = ZoopTerminalVoidPayment.buildEncryptedTrack(stPaymentData,stDecryptedPAN,iPanLenght[0]);
				    		
				    		//Primeiros 4 digitos do cartao no void devem ser iguais aos da transacao original
				    		String first4DigitsRequest=this.first4Digits;
				    		// A PAN shorter than four characters throws here and is handled by the
				    		// generic catch.
				    		String first4DigitsCard=stDecryptedPAN.substring(0, 4);
			    			// Any difference from the requested digits fails the void;
			    			// [LAST4_DIGITS] in the message is filled with the requested value.
			    			if( first4DigitsRequest.compareTo(first4DigitsCard)!=0 ){
			    				ZLog.t(677610, first4DigitsRequest, 0L, first4DigitsCard);
			    				
			    				ZoopTerminalException zte = new ZoopTerminalException(677610, 8781036);
			    				zte.addExceptionExplanationOnApp(zte.getExceptionExplanationMessageToShowOnTerminal().replace("[LAST4_DIGITS]", first4DigitsRequest));
			    				throw zte;
			    				
			    			}
	
		    			} else { // if getCardResult == 0
		    				// Order matters: a timeout (1005) is reported before a cancel, which
		    				// uses abortReasonCode; anything else carries the raw read code.
		    				if( 1005==getCardResult ){
		    					throw new ZoopTerminalException(677449, 8781028, 1005);
		    				}else if( true==payment.cancelled ){
		    					throw new ZoopTerminalException(677449, payment.abortReasonCode, -1);
		    				}else{
		    					throw new ZoopTerminalException(677608, 8781035, getCardResult);
		    				}
		    			}
	                	
		    			// Pede a remocao do cartao
		            	String messagePostTransaction = apiParameters.getStringParameter(878491);
		            	// Card removal is prompted in the application and, as centred 16-column
		            	// lines, on the reader.
		            	payment.showCardMessage(TerminalMessageType.ACTION_REMOVE_CARD, messagePostTransaction);
		            	payment.showMultilineMessage(Extras.formatTerminalMultilineCenteredStrings(16,Extras.getTerminalMessageFromTerminalAndApplicationZoopMessage(messagePostTransaction)));

/* -------------------------- Requisicao void na API -------------------------- */
		        		//url api json
		            	String zoopVoidTransactionAPIURL = Extras.getURL("zoopVoidTransactionEndpoint").replace("TRANSACTION_ID", payment.transactionId).replace("MARKETPLACE_ID", ZoopAPI.getInstance().getMarketplaceId());
						
						// The request body nests every card field under payment_method.
						JSONObject joTransactionData = new JSONObject();
						JSONObject joTransactionDataInner = new JSONObject();
						
						joTransactionData.put("payment_method", joTransactionDataInner );
						
						joTransactionDataInner.put("track2", internalTrack);
						joTransactionDataInner.put("encrypted_card_number", ZoopTerminalVoidPayment.encryptCardNumber(stDecryptedPAN, payment.getEncryptionKey()));
						joTransactionDataInner.put("encryption_type", "TRIPLE_DES");
						joTransactionDataInner.put("encrypted_element", "2");
				
						//Falha no log nao interrompe o estorno
						try {
					   		ZLog.t("joVoidTransactionData=" + joTransactionData.toString(5));
						} catch (Exception e) {}
		            	// Aborting is switched off before the request is sent, so the user cannot
		            	// abort once the request is in flight.
		            	payment.abortable = false;
		                this.payment.voidTransactionListener.currentVoidTransactionCanBeAbortedByUser(payment.abortable);
		                JSONObject jo;
		                try {
		                	// Synchronous POST using the publishable key; the response JSON goes
		                	// straight to the success callback.
		                	jo = ZoopSession.getInstance().postSynchronousRESTRequest(zoopVoidTransactionAPIURL, ZoopAPI.getInstance().getPublishableKey(), joTransactionData);
		                	//Retorno da callback
		                	payment.voidTransactionListener.voidTransactionSuccessful(jo);
		                	
		                } catch (ZoopSessionHTTPJSONResponseException hrje) {
                        	// An HTTP error response becomes a terminal exception, which the catch
                        	// below reports as failed.
                        	throw new ZoopTerminalException(677609, 8781035);
		                }

/*-------------------------- RETORNOS -------------------------- */
	        	    } catch (ZoopTerminalException pe) { 
	        	    	// Terminal exceptions are logged, passed to handleVoidError and then
	        	    	// reported with their failed-payment JSON.
	        	    	ZLog.exception(677316, pe);

						payment.handleVoidError(pe);
		            	
			            //Retorno do erro da função
		            	payment.voidTransactionListener.voidTransactionFailed(pe.getPaymentFailedJSONObject());
			
		        	}catch (Exception e) { 
		        		ZLog.exception(677317, e);
		        		// Any other exception is replaced by a generic terminal exception, so the
		        		// listener always gets a failed-payment JSON.
		        		ZoopTerminalException zte = new ZoopTerminalException(677608, 8781035);
						payment.handleVoidError(zte);

			            //Retorno do erro da função
		            	payment.voidTransactionListener.voidTransactionFailed(zte.getPaymentFailedJSONObject());
			
			        }

		        }

		    }
			
			// The void runs on this thread, so voidPayment returns without waiting for it.
			VoidTransactionThread clientThreadVar = new VoidTransactionThread(this, this.first4Digits);
			clientThreadVar.start();
			
        } catch(Exception ae){}
			
			// The return value carries no outcome; success or failure arrives through
			// voidTransactionListener.
			return true;
			
	}


	/**
	 * Cancelling needs no extra work here; the polling loop and cancelled flag handle it.
	 */
	@Override
	protected final void onVoidCancelled() {
	}
	
	
	/**
	 * Indica tela de mensagem da aplicacao a ser utilizada pela maquininha
	 * 
	 * @param appDisplayListener
	 */
	@Override
	public void setApplicationDisplayListener(ApplicationDisplayListener appDisplayListener){
		// May be null; showTerminalMessageInApplication checks for that.
		this.applicationDisplayListener = appDisplayListener;
	}
	

	/**
	 * Mostra mensagem na tela da aplicacao
	 */
	@Override
	public void showTerminalMessageInApplication(String message, TerminalMessageType messageType) {
		// With no listener set, the message is dropped.
		if(null!=this.applicationDisplayListener)
			this.applicationDisplayListener.showMessage(message, messageType);
	}
	
}
