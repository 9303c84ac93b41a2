/*
 * Recharge response model: BaseResponse plus a data object mapped from the JSON field "data",
 * holding coin balance, exchange rate, tips text, a custom choice id and a list of choices, each
 * with an id, coin count, label and price.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class RechargeResponse extends BaseResponse {

    @SerializeOption
    @JsonField("data")
    public RechargeInfo data = new RechargeInfo();

    public static class RechargeChoice {

        @SerializeOption
        @JsonField("choice_id")
        public int choiceId;

        @SerializeOption
        @JsonField("coin")
        public int coins;

        @SerializeOption
        @JsonField("label")
        public String label;

        /**
         * price is a double, so sums and comparisons can show floating-point rounding.
         */
        @SerializeOption
        @JsonField("price")
        public double price;

        public int getChoiceId() {
            return this.choiceId;
        }

        public int getCoins() {
            return this.coins;
        }

        public String getLabel() {
            return this.label;
        }

        public double getPrice() {
            return this.price;
        }

        public void setChoiceId(int choiceId) {
            this.choiceId = choiceId;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }

    public static class RechargeInfo {

        @SerializeOption
        @JsonField("choices")
        public ArrayList<RechargeChoice> choices = new ArrayList<>();

        @SerializeOption
        @JsonField("coin_balance")
        public int balance;

        /**
         * The Java name rateTips maps to JSON "recharge_tips", so search by the JSON key when
         * tracing this value.
         */
        @SerializeOption
        @JsonField("recharge_tips")

        public String rateTips;

        @SerializeOption
        @JsonField("exchange_rate")
        public int rate;

        /**
         * customChoiceId has no getter or setter; read and write the public field directly.
         */
        @SerializeOption
        @JsonField("custom_choice_id")
        public int customChoiceId;

        public int getBalance() {
            return this.balance;
        }

        public ArrayList<RechargeChoice> getChoices() {
            // Returns the live list, so changes by the caller alter this object.
            return this.choices;
        }

        public int getRate() {
            return this.rate;
        }

        public String getRateTips() {
            return this.rateTips;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public void setChoices(ArrayList<RechargeChoice> choices) {
            this.choices = choices;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public void setRateTips(String rateTips) {
            this.rateTips = rateTips;
        }
    }
}
