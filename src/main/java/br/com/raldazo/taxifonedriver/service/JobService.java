/*
 * Decides which passenger checks a job asks for at start and finish. It also computes fares from
 * the job's percent or fixed discount and its two minimum prices, with getMinPrice building on
 * calculatePriceWithDiscount.
 */
package br.com.raldazo.taxifonedriver.service;

import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;

public class JobService {

    /**
     * Each ask check needs both the job flag and a non-empty value on the passenger, so a
     * passenger without an RE or password is not prompted.
     */
    public static boolean askReStart(Job job, JobPassenger jobPassenger) {
        return job.isAskReStart() && !StringUtil.isNullOrEmpty(jobPassenger.getRe());
    }

    public static boolean askPasswordStart(Job job, JobPassenger jobPassenger) {
        return job.isAskPwdStart() && !StringUtil.isNullOrEmpty(jobPassenger.getPassword());
    }

    public static boolean askReFinish(Job job, JobPassenger jobPassenger) {
        return job.isAskReFinish() && !StringUtil.isNullOrEmpty(jobPassenger.getRe());
    }

    public static boolean askPasswordFinish(Job job, JobPassenger jobPassenger) {
        return job.isAskPwdFinish() && !StringUtil.isNullOrEmpty(jobPassenger.getPassword());
    }

    /**
     * Aqui é a lógica que calcula os descontos
     */
    public static double calculatePriceWithDiscount(Job job, double amount) {
        // A non-zero percent takes precedence over a fixed value: 10 percent off 50.0 gives 45.0.
        // A fixed value larger than the amount clamps to 0, so 30.0 with 50.0 off gives 0.
        if (LangUtil.valueOrElse(job.getDiscountPercent(), 0.0) != 0.0) {
            return amount * ((100 - job.getDiscountPercent()) / 100);

        } else if (LangUtil.valueOrElse(job.getDiscountValue(), 0.0) != 0.0) {
            if (amount < job.getDiscountValue()) {
                return 0;
            } else {
                return amount - job.getDiscountValue();
            }
        }

        return amount;
    }

    public static double calculateDiscount(Job job, double amount) {
        if (LangUtil.valueOrElse(job.getDiscountPercent(), 0.0) != 0.0) {
            // Same precedence as calculatePriceWithDiscount, but the fixed value is returned
            // whatever the amount.
            return amount * (job.getDiscountPercent() / 100);

        } else if (job.getDiscountValue() != null && job.getDiscountValue() != 0.0) {
            return job.getDiscountValue();
        }

        return 0.0;
    }

    /**
     * Aplica o desconto respeitando o preço mínimo com desconto e, depois, o preço mínimo do job.
     */
    public static double getMinPrice(Job job, double oldPrice) {
        double amount = oldPrice;

        // With a discounted minimum of 15.0, a 20.0 fare at 50 percent off becomes 15.0 rather
        // than 10.0. A fare of 15.0 or less keeps its undiscounted price.
        if (job.hasDiscount()) {
            double priceWithDiscount = calculatePriceWithDiscount(job, oldPrice);

            if (LangUtil.valueOrElse(job.getMinPriceWithDiscount(), 0.0) > 0) {
                if (oldPrice > job.getMinPriceWithDiscount()) {
                    if (priceWithDiscount > job.getMinPriceWithDiscount()) {
                        amount = priceWithDiscount;
                    } else {
                        amount = job.getMinPriceWithDiscount();
                    }
                }
            } else {
                amount = priceWithDiscount;
            }
        }

        // The plain minimum is a final floor: with minPrice 18.0, the 15.0 above becomes 18.0.
        if (job.getMinPrice() == null) {
            return amount;
        }

        if (amount > job.getMinPrice()) {
            return amount;
        }

        return job.getMinPrice();
    }

}
