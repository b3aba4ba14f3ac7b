/*
 * Carries a profile payload made of a discount value and a map of text items. TYPE is derived from
 * the class's simple name, so it evaluates to "ProfileMessage".
 */
package br.com.raldazo.taxifonedriver.message;

import java.util.LinkedHashMap;

public class ProfileMessage extends Message<ProfileMessage.ProfileMessageBody> {

	public static final String TYPE = ProfileMessage.class.getSimpleName();

	private ProfileMessageBody body = new ProfileMessageBody();

	@Override
	public ProfileMessageBody getBody() {
		return body;
	}

	@Override
	public void setBody(ProfileMessageBody body) {
		this.body = body;
	}

	public static class ProfileMessageBody extends MessageBody {

		private Integer discountValue;
		/**
		 * LinkedHashMap keeps the items in insertion order, so they are iterated in the order they
		 * were put.
		 */
		private LinkedHashMap<String, String> items;

		public Integer getDiscountValue() {
			return discountValue;
		}

		public void setDiscountValue(Integer discountValue) {
			this.discountValue = discountValue;
		}

		public LinkedHashMap<String, String> getItems() {
			return items;
		}

		public void setItems(LinkedHashMap<String, String> items) {
			this.items = items;
		}

	}

}
