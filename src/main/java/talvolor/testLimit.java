/*
 * Builds a flat run of XML-style elements from eight request values, sends it to the
 * member server (the setting ishyigapi) through PostImage.testWeb, and prints the string that comes back. main runs the two
 * steps in order: makeCall builds the payload, then getLimit sends it.
 */
package talvolor;

public class testLimit {
    
    public static void main(String [] args){
    
        String valueToSend =  makeCall("BNR", "DENTAL", "C002", "sample.user", "SAMPLE_COMPANY", "111222333", "PASSWORD_PLACEHOLDER", 25000.0);
        
        System.out.println("HELLO AWS "+getLimit(valueToSend));
    }
    
    public static String makeCall(String code_institution,String departement,String affiliate_number,String global_id_request,String company_id_requested,String TIN,String PWD,double TOTAL)
    {
       // Each value goes in as given, and the double uses Java's default string conversion, so
       // 25000.0 yields <TOTAL>25000.0</TOTAL>.
       return  "<code_institution>" +code_institution + "</code_institution>" + 
    "<departement>" +departement + "</departement>" + 
    "<affiliate_number>" +affiliate_number + "</affiliate_number>" + 
    "<global_id_request>" +global_id_request + "</global_id_request>" + 
    "<company_id_requested>" +company_id_requested+ "</company_id_requested>" + 
    "<TIN>" +TIN + "</TIN>"+ "<PWD>" +PWD + "</PWD>"+ "<TOTAL>" +TOTAL + "</TOTAL>";
    }
    
//this method makes the actual call, which provides the limit of the member 
public static String getLimit(String valueToSend)
    {
        // This value stays WAPI when the send throws, because the exception is only printed to
        // stderr, so the caller gets this marker instead of an exception.
        String res2 = "WAPI";
        try {
            System.out.println("Sending request "+valueToSend.replaceAll("<PWD>.*</PWD>", "<PWD>*</PWD>"));
            res2 =  PostImage.testWeb(PostImage.ishyigapi() + "postLimit.jsp?",valueToSend);
        } catch (Exception ex) {
            System.err.println("error " + ex);
        }
        return res2;
    }
    
    
    
    
}
