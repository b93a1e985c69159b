package cn.velmeria.health.entity;

/**
 * An online shop offering a drug (YPT price list "Online").
 */
public class OnlineMedicamentariusInfo {
    private String refpharmaciesnamecn = "";
    private String wapurl = "";
    private String saleurl = "";
    private long price;
    private String refonlybuylogo = "";
    private int drugdetaid;
    private String refpharphone = "";

    public String getRefpharmaciesnamecn() {
        return refpharmaciesnamecn;
    }

    public void setRefpharmaciesnamecn(String refpharmaciesnamecn) {
        this.refpharmaciesnamecn = refpharmaciesnamecn;
    }

    public String getWapurl() {
        return wapurl;
    }

    public void setWapurl(String wapurl) {
        this.wapurl = wapurl;
    }

    public String getSaleurl() {
        return saleurl;
    }

    public void setSaleurl(String saleurl) {
        this.saleurl = saleurl;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getRefonlybuylogo() {
        return refonlybuylogo;
    }

    public void setRefonlybuylogo(String refonlybuylogo) {
        this.refonlybuylogo = refonlybuylogo;
    }

    public int getDrugdetaid() {
        return drugdetaid;
    }

    public void setDrugdetaid(int drugdetaid) {
        this.drugdetaid = drugdetaid;
    }

    public String getRefpharphone() {
        return refpharphone;
    }

    public void setRefpharphone(String refpharphone) {
        this.refpharphone = refpharphone;
    }

}
