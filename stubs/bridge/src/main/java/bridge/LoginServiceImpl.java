/*
 * Stand-in for the conferencing bridge's Login service: checks a user's id and password against
 * the users the stand-in was started with.
 */
package bridge;

import com.adobe.connect.meetingplace.wsdl_stubs.loginservice.BasicUserInfo;
import com.adobe.connect.meetingplace.wsdl_stubs.loginservice.FaultDetail;
import com.adobe.connect.meetingplace.wsdl_stubs.loginservice.FaultDetail_Exception;
import com.adobe.connect.meetingplace.wsdl_stubs.loginservice.LoginServicePortType;
import com.adobe.connect.meetingplace.wsdl_stubs.loginservice.ObjectFactory;

import javax.jws.WebService;

@WebService(serviceName = "LoginService", portName = "LoginServiceHttpPort",
        targetNamespace = "http://mpe.cisco.com/webservices/services/LoginService",
        endpointInterface = "com.adobe.connect.meetingplace.wsdl_stubs.loginservice.LoginServicePortType")
public class LoginServiceImpl implements LoginServicePortType {

    private static final ObjectFactory FACTORY = new ObjectFactory();

    private final Bridge bridge;

    public LoginServiceImpl(Bridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public String getVersion() {
        return BridgeServer.VERSION;
    }

    @Override
    public BasicUserInfo checkUserCredentials(String username, String password) throws FaultDetail_Exception {
        try {
            Bridge.User user = bridge.checkCredentials(username, password);
            BasicUserInfo info = FACTORY.createBasicUserInfo();
            info.setName(FACTORY.createBasicUserInfoName(user.id));
            info.setVUName(FACTORY.createBasicUserInfoVUName(user.profile));
            return info;
        } catch (Bridge.Refused refused) {
            FaultDetail detail = FACTORY.createFaultDetail();
            detail.setErrorCode(FACTORY.createFaultDetailErrorCode(refused.code));
            detail.setDetailMessage(FACTORY.createFaultDetailDetailMessage(refused.getMessage()));
            throw new FaultDetail_Exception(refused.getMessage(), detail);
        }
    }
}
