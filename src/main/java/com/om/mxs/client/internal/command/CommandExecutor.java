package com.om.mxs.client.internal.command;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.NodeFactoryInterface;
import com.om.mxs.client.internal.SecurityGuardProxy;
import com.om.mxs.client.internal.Session;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkPermit;

import java.io.IOException;

/**
 * Correctly executes a command, taking care of associated errors
 */
public class CommandExecutor {

	/** Session to be used */
	private final Session _session;
	/** Node factory */
	private final NodeFactoryInterface _nf;
	
	/**
	 * Create an executor to execute commands
	 * @param session
	 * @param nf
	 */
	public CommandExecutor(Session session, NodeFactoryInterface nf) {
		_session = session;
		_nf = nf;
	}
	
	/**
	 * Execute a command secured with a security guard
	 * @param sg	Security guard
	 * @param cmd	Command to execute
	 * @throws IOException
	 */
	public void executeSecureComplete(SecurityGuardProxy sg, Command cmd) throws IOException {
		Strategy strategy;
		// A new strategy is built per call, so nothing is shared between commands run this way.
		strategy = new SecureCompleteStrategy(_session, sg, _nf);
		strategy.executeCommand(cmd);
	}

	/**
	 * Execute a command that already has a work permit
	 * 
	 * @param cmd	Command to execute
	 * @param permit	permit of the command
	 * @throws IOException
	 */
	public void executePartial(Command cmd, WorkPermit permit) throws IOException {
		Strategy strategy;
		// No parameters are applied, so the strategy's own retry and error-handling defaults stay
		// in effect.
		strategy = new SecurePartialStrategy(_session, permit, _nf);
		strategy.executeCommand(cmd);
	}
	
	/**
	 * Execute a command that already has a work permit
	 * 
	 * @param cmd	Command to execute
	 * @param permit	permit of the command
	 * @param params	retry and error handling parameters
	 * @throws IOException
	 */
	public void executePartial(Command cmd, WorkPermit permit, ExecutionParams params) throws IOException {
		Strategy strategy;
		strategy = new SecurePartialStrategy(_session, permit, _nf);
		// The handler, tries and sleep time must be set before executeCommand, or the strategy's
		// defaults are used.
		strategy.set_errHandler(params.errHandler);
		strategy.set_retries(params.maxTries);
		strategy.set_sleepTime(params.sleepTime);
		strategy.executeCommand(cmd);
	}
	
	
	/**
	 * CommandExecutor that can be configured once and then reused with different commands
	 */
	public class CommandExecutorReusable {
		
		private final Strategy s;
		
		/**
		 * The constructor is private, so instances come only from getSecureComplete.
		 */
		private CommandExecutorReusable(Strategy s) { 
			this.s = s;
		}
		
		public void executeCommand(Command cmd) throws IOException {
			s.executeCommand(cmd);
		}
	}
	
	
	/**
	 * Get a reusable executor for commands secured with a security guard
	 * @param sg	Security guard
	 * @return reusable executor
	 */
	public CommandExecutorReusable getSecureComplete(SecurityGuardProxy sg) {
		// One strategy instance serves every command passed to the returned executor.
		Strategy s = new SecureCompleteStrategy(_session, sg, _nf);
		return new CommandExecutorReusable(s);
	}
	
	
	/** Retry and error handling parameters for executing a command */
	public static class ExecutionParams {
		
		/** How long to sleep between tries (in sec) */
		private static final int DEF_RETRY_EVERY_SECS = 1;
		/** We keep on trying for this long (in sec) */
		private static final int RETRY_MAX_SECS = 300;
		
		
		/**
		 * This instance is built once at class load and handed to every caller of
		 * defaultIgnoringServerBusy. Nothing in this file changes it after creation.
		 */
		private static final ExecutionParams _def = ExecutionParams.defaultIgnoringServerBusyWithTimeout(RETRY_MAX_SECS);
		
		/**
		 * The constructor is private; instances come only from the static methods, which overwrite
		 * all three fields.
		 */
		private ExecutionParams() { }
		
		private int sleepTime = 1000;
		private int maxTries = 4;
		private ErrorHandler errHandler = null;
		
		/**
		 * Default parameters
		 * 
		 * @return	default parameters
		 */
		public static ExecutionParams defaultIgnoringServerBusy() { 
			return _def;
		}
		
		
		/**
		 * Default parameter but for a special timeout
		 * 
		 * @param retryMaxTimeSecs	timeout (in sec.)
		 * 
		 * @return	execution parameters
		 */
		public static ExecutionParams defaultIgnoringServerBusyWithTimeout(int retryMaxTimeSecs) {
			ExecutionParams ep = new ExecutionParams();
			ep.sleepTime = 1000;//ms
			// Integer division: 300 / 1 gives 300 tries at 1000 ms each, about 300 s in total.
			// sleepTime is fixed at 1000 ms, so it matches only while DEF_RETRY_EVERY_SECS is 1,
			// and a timeout below 1 s gives 0 tries.
			ep.maxTries = (retryMaxTimeSecs / DEF_RETRY_EVERY_SECS);
			ep.errHandler = new ErrorHandler() {				
				@Override
				public void handle(int error) throws IOException {
					// 302: server busy, retry later
					if(error != MxsErrors.MXSERR_SERVERBUSY) {
						throw new TaggedIOException(error);
					}
				}
			};
			return ep;
		}
		
	}

}
