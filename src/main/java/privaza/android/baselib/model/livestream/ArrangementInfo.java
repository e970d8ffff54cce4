package privaza.android.baselib.model.livestream;

import java.io.Serializable;

/**
 * A section of a live stream's page.
 */
public class ArrangementInfo implements Serializable {


}
