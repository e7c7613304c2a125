/*
 * Wraps the server calls for a bound pay account: binding, balance and history queries,
 * withdrawals, and the face-to-face QR-code payment flow. Each method builds a request object and
 * posts it through server under a fixed action name. It returns the response class named in that
 * call. The request is filled from the logged-in User from userMgr, or from a User passed in, plus
 * the account details. The two-argument constructor loads any stored account through
 * SecurityAliUserDao. setUser writes a newly bound account back through the same dao, so the
 * cached user and the encrypted file are updated together.
 */
package com.norbeto.ttk.model.alipay;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.network.Response;
import com.norbeto.ttk.network.Server;

/**
 * 支持对支付宝账户的查钱和取钱等.
 * 
 */
public class AliPayMgr {
	/**
	 * Used by every method; all requests go through its executePost.
	 */
	private Server server;
	/**
	 * Supplies the logged-in User for bind, queryMoney, queryOptList and withdrawMoney. It is null
	 * after the one-argument constructor, so only the methods that take a User parameter can run
	 * then.
	 */
	private UserMgr userMgr;
	private SecurityAliUserDao dao;
	/**
	 * Account loaded from the encrypted file at construction and replaced by setUser. It is null
	 * when there is no file, the file has too few entries, or loading failed.
	 */
	private AliUser user;

	/**
	 * Leaves userMgr, dao and user null, so only modifyImei, getQrCode, faceAlipayQuery and
	 * cancelFacePay can be used on this instance.
	 */
	public AliPayMgr(final Server server) {
		this.server = server;
	}

	public AliPayMgr(final Server server, final UserMgr userMgr) {
		this.server = server;
		this.userMgr = userMgr;
		// If the dao cannot be created or the file cannot be read, the exception is only printed
		// and the manager is still built, with dao and user left null.
		try {
			dao = new SecurityAliUserDao();
			user = dao.getAliUser();
		} catch (TTKException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 支付宝账绑定.
	 * 
	 * @param user
	 * @throws TTKException
	 */
	public void bind(AliUser user, String checkcode, String extparam1) throws TTKException {
		BindRequest bindReq = new BindRequest(userMgr.getUser(), user, checkcode, extparam1);
		// A TTKException from the post propagates before setUser runs, so the account is saved
		// locally only after the server call returns.
		server.executePost(bindReq, "UpdatePayAccount", Response.class);
		setUser(user);
	}

	/**
	 * 修改支付宝绑定Imei.
	 * 
	 * @param user
	 * @throws TTKException
	 */
	public void modifyImei(User user, AliUser aliUser, String checkcode, String extparam1, String imei) throws TTKException {
		// Unlike bind, it uses the caller's User rather than userMgr's and sends imei in the
		// machineextid field. It does not save the account locally.
		BindRequest bindReq = new BindRequest(user, aliUser, checkcode, extparam1, imei);
		server.executePost(bindReq, "UpdatePayAccount", Response.class);
	}

	/**
	 * 查询账户余额，返回服务器交互的Response.
	 * 
	 * @param user
	 * @return
	 * @throws TTKException
	 */
	public QueryMoneyResponse queryMoney(AliUser user) throws TTKException {
		QueryMoneyRequest queryReq = new QueryMoneyRequest(userMgr.getUser(), user);
		QueryMoneyResponse response = server.executePost(queryReq, "GetTWWalletInfoEx", QueryMoneyResponse.class);
		return response;
	}

	/**
	 * 查询账户的操作记录，返回服务器交互的Response.
	 * 
	 * @param user
	 * @return List<AliDetailEntity> of Response.
	 * @throws TTKException
	 */
	public QueryOptResponse queryOptList(AliUser user, String startTime, String endTime) throws TTKException {
		// startTime and endTime are passed through unchanged; their format is up to the caller.
		QueryOptRequest queryOptRequest = new QueryOptRequest(userMgr.getUser(), user, startTime, endTime);
		QueryOptResponse response = server.executePost(queryOptRequest, "GetTWWalletTradeInfo", QueryOptResponse.class);
		return response;
	}

	/**
	 * 用户取钱动作，返回服务器交互的Response.
	 * 
	 * @param user
	 * @param money
	 * @param feetype
	 * @return
	 * @throws TTKException
	 */
	public Response withdrawMoney(AliUser user, String money, String feetype) throws TTKException {
		// money and feetype go to the server as given; no local check against the balance is made
		// here.
		WithdrawRequest withdrawRequest = new WithdrawRequest(userMgr.getUser(), user, money, feetype);
		Response response = server.executePost(withdrawRequest, "WithDrawCash", Response.class);
		return response;
	}

	/**
	 * 获取二维码
	 * @param user
	 * @param money
	 * @param billcode
	 * @return
	 * @throws TTKException
	 */
	public GetQrCodeResponse getQrCode(User user, String money, String billcode) throws TTKException {
		// Takes the User directly and sends no pay-account fields, only the user fields, money and
		// billcode.
		GetQrCodeRequest getQrCodeRequest = new GetQrCodeRequest(user, money, billcode);
		GetQrCodeResponse response = server.executePost(getQrCodeRequest, "FacePay", GetQrCodeResponse.class);
		return response;
	}

	/**
	 * 支付宝到帐确认
	 * @param user
	 * @param out_trade_no
	 * @return
	 * @throws TTKException
	 */
	public FaceAlipayQueryResponse faceAlipayQuery(User user, String out_trade_no) throws TTKException {
		FaceAlipayRequest faRequest = new FaceAlipayRequest(user, out_trade_no);
		FaceAlipayQueryResponse response = server.executePost(faRequest, "QueryFacePay", FaceAlipayQueryResponse.class);
		return response;
	}

	/**
	 * 取消当面付
	 * @param user
	 * @param out_trade_no
	 * @return
	 * @throws TTKException
	 */
	public CancelFacePayResponse cancelFacePay(User user, String out_trade_no) throws TTKException {
		// Builds the same request as faceAlipayQuery; only the action name and response class
		// differ.
		FaceAlipayRequest faRequest = new FaceAlipayRequest(user, out_trade_no);
		CancelFacePayResponse response = server.executePost(faRequest, "CancelFacePay", CancelFacePayResponse.class);
		return response;
	}

	/**
	 * 账号绑定成功后调用此方法保存账户.
	 * 
	 * @param user
	 * @throws TTKException
	 */
	public void setUser(AliUser user) throws TTKException {
		// The field changes before the file is written, so if addOrUpdate throws, getUser already
		// returns the new account while the file still holds the old one.
		this.user = user;
		dao.addOrUpdate(user);
	}

	/**
	 * May return null when nothing was stored or loading failed.
	 */
	public AliUser getUser() {
		return user;
	}
}
