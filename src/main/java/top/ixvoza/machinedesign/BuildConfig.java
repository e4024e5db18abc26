package top.ixvoza.machinedesign;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    private static String decode(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] carArray = encoded.toCharArray();
        for(int i = 0; i < carArray.length; i++) {
            switch (i % 4) {
                case 0:
                {
                    decoded.append((char) (carArray[i] ^ 0x3F859));
                    break;
                }
                case 1:
                {
                    decoded.append((char) (carArray[i] ^ 0x5861d502));
                    break;
                }
                case 2:
                {
                    decoded.append((char) (carArray[i] ^ 0x507bbaf1));
                    break;
                }
                default:
                {
                    decoded.append((char) ~carArray[i]);
                    break;
                }
            }
        }
        return decoded.toString();
    }

  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.log.anges.c105b";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 987654322;
  public static final String VERSION_NAME = "98765432.1.1.2";
}
