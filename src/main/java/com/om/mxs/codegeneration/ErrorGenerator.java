package com.om.mxs.codegeneration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ErrorGenerator {

    /**
     * error file
     */
    private String _errorFile;

    /**
     * target directory
     */
    private String _targetDir;

    /**
     * collection of client errors
     */
    private ArrayList<ErrorDescription> _clientErrors;

    /**
     * collection of network errors
     */
    private ArrayList<ErrorDescription> _networkErrors;

    /**
     * collection of server errors
     */
    private ArrayList<ErrorDescription> _serverErrors;

    /**
     * Error code bases
     */

    private final int CLIENT_ERRORS_BASE  = 100;
    private final int NETWORK_ERRORS_BASE = 200;
    private final int SERVER_ERRORS_BASE  = 300;

    /**
     * Constructs the generator with error file and target dir
     */
    ErrorGenerator (String errorFile, String targetDir)
            throws IOException {

        _errorFile = errorFile;
        _targetDir = targetDir;

        _clientErrors = new ArrayList<ErrorDescription>();
        _networkErrors = new ArrayList<ErrorDescription>();
        _serverErrors = new ArrayList<ErrorDescription>();

        // check if directory exists
        File f = new File(_targetDir);
        if(!f.isDirectory()){
            throw new IOException("Bad params");
        }

        // read file; each line is type:::name:::message
        try{
            BufferedReader reader = new BufferedReader(new FileReader(_errorFile));
            String line;
            String[] words;
            while( (line = reader.readLine()) != null ) {
                if(line == null || line.length() <= 0) continue;
                if(line.startsWith("#")) continue;
                words = line.split(":::");
                if(words[0].equalsIgnoreCase("client")){
                    addClientError(words[1], words[2]);
                }
                // network
                else if(words[0].equalsIgnoreCase("network")){
                    addNetworkError(words[1], words[2]);
                }
                // server
                else if(words[0].equalsIgnoreCase("server")){
                    addServerError(words[1], words[2]);
                }
            }
            reader.close();
        }catch(IOException ex){
            throw ex;
        }
    }

    /**
     * Main
     */
    public static void main (String[] args)  {

        // check usage
        if(args.length != 3){
            showUsage();
            return;
        }

        ErrorGenerator errGen = null;
        try{
            errGen = new ErrorGenerator(args[1], args[2]);

            // generate c header
            if(args[0].equalsIgnoreCase("-h")){
                errGen.generateCHeader();
            }
            // generate cpp code for message mapping
            else if(args[0].equalsIgnoreCase("-def")){
                errGen.generateCodeMessageMapping();
            }
            // generate java code for java api
            else if(args[0].equalsIgnoreCase("-java")){
                errGen.generateJavaErrors();
                errGen.generateJavaCodeMessageMapping();
            }
            // exception
            else{
                throw new IOException("don't know what to generate");
            }
        }catch(IOException ex){
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Prints usage
     */
    private static void showUsage(){

        System.out.println("Usage: ErrorGenerator -h|-java errorFile targetDirectory");
    }


    /**
     * Adds the client error
     */
    private void addClientError(String name, String desc){

        _clientErrors.add(new ErrorDescription("CLIENT", name, desc));
    }

    /**
     * Adds the network error
     */
    private void addNetworkError(String name, String desc){

        _networkErrors.add(new ErrorDescription("NETWORK", name, desc));
    }

    /**
     * Adds the server error
     */
    private void addServerError(String name, String desc){

        _serverErrors.add(new ErrorDescription("SERVER", name, desc));
    }

    /**
     * Generates c header file with error codes
     * @exception java.io.IOException
     */
    private void generateCHeader() throws IOException {

        BufferedWriter writer = new BufferedWriter(new FileWriter(new File(_targetDir, "mxserrors.h")));

        // write copyright section
        printCCopyright(writer);

        writer.write("#ifndef _MXSERRORS_H_\n");
        writer.write("#define _MXSERRORS_H_\n\n");

        writer.write("/**\n");
        writer.write(" *  @file mxserrors.h\n");
        writer.write(" *  \n");
        writer.write(" */\n\n");

        writer.write("/** \n");
        writer.write(" *  @defgroup errors MatrixStore API Error Codes\n");
        writer.write(" *  \n");
        writer.write(" *  @{\n");
        writer.write(" */\n");

        writer.write("/* begin of error definitions */\n\n");

        writer.write("#define MXSERR_NOERR    0         /**< no error code */\n\n");
        writer.write("#define MXSERR_CLIENT   " + CLIENT_ERRORS_BASE + "       /**< client errors base */\n");
        writer.write("#define MXSERR_NETWORK  " + NETWORK_ERRORS_BASE + "       /**< network errors base */\n");
        writer.write("#define MXSERR_SERVER   " + SERVER_ERRORS_BASE + "       /**< server errors base */\n\n");

        printCErrors(writer, _clientErrors);
        printCErrors(writer, _networkErrors);
        printCErrors(writer, _serverErrors);
        writer.write("\n");
        writer.write("/* end of error definitions */\n");

        writer.write("/** @} */\n");

        writer.write("\n#endif\n");

        writer.close();
    }

    /**
     * Generates c code for error mapping
     * @exception java.io.IOException
     */
    private void generateCodeMessageMapping() throws IOException{

        BufferedWriter writer = new BufferedWriter(new FileWriter(new File(_targetDir, "ErrorMapping.h")));

        writer.write("\n");
        writer.write("#ifndef _ERRORMAPPING_H_\n");
        writer.write("#define _ERRORMAPPING_H_\n\n");

        writer.write("#include \"mxstypes.h\"\n\n");
        writer.write("namespace mxsapi{\n\n");
        writer.write("    class ErrorMapping{\n\n");

        writer.write("    public:\n");
        writer.write("        static char* getErrorMessage (MXSUInt32 errorCode);\n\n");

        writer.write("    private:\n");
        printCMappingDeclaration(writer, _clientErrors);
        printCMappingDeclaration(writer, _networkErrors);
        printCMappingDeclaration(writer, _serverErrors);

        writer.write("    };\n");
        writer.write("}\n\n");
        writer.write("#endif\n");

        writer.close();

        writer = new BufferedWriter(new FileWriter(new File(_targetDir, "ErrorMapping.cpp")));

        writer.write("\n");
        writer.write("#include \"ErrorMapping.h\"\n");
        writer.write("#include \"mxserrors.h\"\n\n");

        writer.write("namespace mxsapi{\n\n");

        // implementation of ErrorMapping
        printCMapping(writer, _clientErrors);
        printCMapping(writer, _networkErrors);
        printCMapping(writer, _serverErrors);

        writer.write("\n    char* ErrorMapping::getErrorMessage (MXSUInt32 errorCode){\n");
        writer.write("        switch(errorCode/MXSERR_CLIENT){\n");
        writer.write("        case 1:\n");
        writer.write("            if(errorCode%MXSERR_CLIENT < numclientErrors)\n");
        writer.write("                return clientErrors[errorCode%MXSERR_CLIENT];\n");
        writer.write("            else\n");
        writer.write("                return MXSNULL;\n");
        writer.write("        case 2:\n");
        writer.write("            if(errorCode%MXSERR_NETWORK < numnetworkErrors)\n");
        writer.write("                return networkErrors[errorCode%MXSERR_NETWORK];\n");
        writer.write("            else\n");
        writer.write("                return MXSNULL;\n");
        writer.write("        case 3:\n");
        writer.write("            if(errorCode%MXSERR_SERVER < numserverErrors)\n");
        writer.write("                return serverErrors[errorCode%MXSERR_SERVER];\n");
        writer.write("            else\n");
        writer.write("                return MXSNULL;\n");
        writer.write("        default:\n");
        writer.write("            return MXSNULL;\n");
        writer.write("        }\n");
        writer.write("    }\n");

        writer.write("}\n");

        writer.close();
    }

    /**
     * Generates java code for errors
     * @exception java.io.IOException
     */
    private void generateJavaErrors() throws IOException{

        BufferedWriter writer = new BufferedWriter(new FileWriter(new File(_targetDir, "MxsErrors.java")));

        writer.write("/*\n");
        writer.write(" * This class is generated, please, do not edit it manually\n");
        writer.write(" * Generator is ErrorGenerator.java\n");
        writer.write(" *\n");
        writer.write(" * Copyright (c) 2003-2006 Acme Data, Ltd. All rights reserved.\n");
        writer.write(" */\n");
        writer.write("package com.om.mxs.client.api;\n\n");

        writer.write("/**\n");
        writer.write(" * This interface provides the definition of all error codes that can be\n");
        writer.write(" * returned by the MatrixStore API in the form of MxsException's.\n");
        writer.write(" *\n");
        writer.write(" * @since 1.0\n");
        writer.write(" */\n");
        writer.write("public interface MxsErrors{\n\n");

        writer.write("    /** no error code */\n");
        writer.write("    public static final int MXSERR_NOERR =      0;\n");
        writer.write("    /** client errors base */\n");
        writer.write("    public static final int MXSERR_CLIENT=" + "      " + CLIENT_ERRORS_BASE + ";\n");
        writer.write("    /** network errors base */\n");
        writer.write("    public static final int MXSERR_NETWORK=" + "     " + NETWORK_ERRORS_BASE + ";\n");
        writer.write("    /** server errors base */\n");
        writer.write("    public static final int MXSERR_SERVER=" + "      " + SERVER_ERRORS_BASE + ";\n");

        // print error codes
        printJavaErrors(writer, _clientErrors);
        printJavaErrors(writer, _networkErrors);
        printJavaErrors(writer, _serverErrors);

        writer.write("\n}\n");

        writer.close();
    }

    /**
     * Generates java code for java error mapping
     * @exception java.io.IOException
     */
    private void generateJavaCodeMessageMapping() throws IOException{

        BufferedWriter writer = new BufferedWriter(new FileWriter(new File(_targetDir, "ErrorMapping.java")));

        writer.write("/**\n");
        writer.write(" * This class is generated, please, do not edit it manually\n");
        writer.write(" * Generator is ErrorGenerator.java\n");
        writer.write(" */\n\n");

        writer.write("package com.om.mxs.client.api;\n\n");
        writer.write("public class ErrorMapping {\n\n");
        writer.write("    private static final int CLIENT_ERROR  = 100;\n");
        writer.write("    private static final int NETWORK_ERROR = 200;\n");
        writer.write("    private static final int SERVER_ERROR  = 300;\n");

        printJavaMapping(writer, _clientErrors);
        printJavaMapping(writer, _networkErrors);
        printJavaMapping(writer, _serverErrors);

        writer.write("\n");
        writer.write("    public static String getErrorMessage (int errorCode){\n\n");
        writer.write("        switch(errorCode/CLIENT_ERROR){\n");
        writer.write("        case 1:\n");
        writer.write("            if(errorCode % CLIENT_ERROR < _clientErrors.length)\n");
        writer.write("                return new String(_clientErrors[errorCode % CLIENT_ERROR]);\n");
        writer.write("            else\n");
        writer.write("                return null;\n");
        writer.write("        case 2:\n");
        writer.write("            if(errorCode % NETWORK_ERROR < _networkErrors.length)\n");
        writer.write("                return new String(_networkErrors[errorCode % NETWORK_ERROR]);\n");
        writer.write("            else\n");
        writer.write("                return null;\n");
        writer.write("        case 3:\n");
        writer.write("            if(errorCode % SERVER_ERROR < _serverErrors.length)\n");
        writer.write("                return new String(_serverErrors[errorCode % SERVER_ERROR]);\n");
        writer.write("            else\n");
        writer.write("                return null;\n");
        writer.write("        default:\n");
        writer.write("            return null;\n");
        writer.write("        }\n");
        writer.write("    }\n");
        writer.write("}\n");

        writer.close();
    }

    /**
     * Prints each error as a doc comment with its message followed by
     * a java constant padded to a fixed column
     */
    private static void printJavaErrors(BufferedWriter writer,
                                        List<ErrorDescription> errors) throws IOException{

        writer.write("\n");
        String type = errors.get(0).getType();
        for(int i = 0; i < errors.size(); i++){
            String name = errors.get(i).getName();
            String desc = errors.get(i).getMessage();
            writer.write("    /** " + desc + " */\n");
            int col = Math.max(65, name.length() + 36);
            char[] ln = new char[col + 35];
            for(int k = 0; k < ln.length; k++)
                ln[k] = ' ';
            char[] string = ("    public static final int MXSERR_" + name + "=").toCharArray();
            System.arraycopy(string, 0, ln, 0, string.length);
            string = ("MXSERR_" + type + "+" + i + ";").toCharArray();
            System.arraycopy(string, 0, ln, col, string.length);
            writer.write(ln);
            writer.write("\n");
        }
    }

    /**
     * Prints each error as a #define with its value and message
     * padded to fixed columns
     */
    private static void printCErrors(BufferedWriter writer,
                                     List<ErrorDescription> errors) throws IOException{

        writer.write("\n");
        String type = errors.get(0).getType();
        for(int i = 0; i < errors.size(); i++){
            String name = errors.get(i).getName();
            String desc = errors.get(i).getMessage();
            int col = Math.max(42, name.length() + 16);
            char[] ln = new char[col + Math.max(108, desc.length() + 29)];
            for(int k = 0; k < ln.length; k++)
                ln[k] = ' ';
            char[] string = ("#define MXSERR_" + name).toCharArray();
            System.arraycopy(string, 0, ln, 0, string.length);
            string = ("(MXSERR_" + type + "+" + i + ")").toCharArray();
            System.arraycopy(string, 0, ln, col, string.length);
            string = ("/**< " + desc + " */").toCharArray();
            System.arraycopy(string, 0, ln, col + 21, string.length);
            writer.write(ln);
            writer.write("\n");
        }
    }

    /**
     * Prints definition of error messages
     * @param writer
     * @param errors
     * @exception java.io.IOException
     */
    private static void printCMapping(BufferedWriter writer,
                                      List<ErrorDescription> errors) throws IOException{

        writer.write("\n");
        String type = errors.get(0).getType();
        writer.write("    MXSUInt32 ErrorMapping::num" + type.toLowerCase() +
                "Errors = " + errors.size() + ";\n");
        writer.write("    char *ErrorMapping::" + type.toLowerCase() + "Errors[] = {\n");
        for(int i = 0; i < errors.size(); i++){
            String desc = errors.get(i).getMessage();
            writer.write("        \"" + desc + "\"");
            if(i < errors.size()-1) writer.write(",");
            writer.write("\n");
        }
        writer.write("    };\n");
    }

    /**
     * Prints declaration of error messages
     * @param writer
     * @param errors
     * @exception java.io.IOException
     */
    private static void printCMappingDeclaration(BufferedWriter writer,
                                                 List<ErrorDescription> errors) throws IOException{

        String type = errors.get(0).getType();
        writer.write("        static MXSUInt32 num" +type.toLowerCase() +
                "Errors;\n");
        writer.write("        static char *" + type.toLowerCase() +
                "Errors[];\n");
    }

    /**
     * Prints java array of error messages
     * @param writer
     * @param errors
     * @exception java.io.IOException
     */
    private static void printJavaMapping(BufferedWriter writer,
                                         List<ErrorDescription> errors) throws IOException{
        writer.write("\n");
        String type = errors.get(0).getType();
        writer.write("    private static String _" + type.toLowerCase() +
                "Errors[] = {\n");
        for(int i = 0; i < errors.size(); i++){
            String desc = errors.get(i).getMessage();
            writer.write("        \"" + desc + "\"");
            if(i < errors.size()-1) writer.write(",");
            writer.write("\n");
        }
        writer.write("    };\n");
    }

    /**
     * Prints copyright message
     * @param writer
     * @exception java.io.IOException
     */
    private static void printCCopyright (BufferedWriter writer) throws IOException{
        writer.write("/***********************************************************\n");
        writer.write(" *\n");
        writer.write(" * mxserrors.h\n");
        writer.write(" *\n");
        writer.write(" * Version @FULLVERSION@\n");
        writer.write(" *\n");
        writer.write(" * Copyright (c) 2003-2004 Acme Data, Ltd. All rights reserved.\n");
        writer.write(" * \n");
        writer.write(" * Redistribution and use of MatrixStore client API software in source and\n");
        writer.write(" * binary forms (\"Software\"), with or without modification,\n");
        writer.write(" * is permitted provided that the following conditions are met:\n");
        writer.write(" * \n");
        writer.write(" * 1. Redistributions of source code must retain the above copyright statements\n");
        writer.write(" * and notices, this list of conditions and the following disclaimer. \n");
        writer.write(" * \n");
        writer.write(" * 2. Redistributions in binary form must reproduce the above copyright\n");
        writer.write(" * notice, this list of conditions and the following disclaimer in the\n");
        writer.write(" * documentation and/or other materials provided with the distribution.\n");
        writer.write(" * \n");
        writer.write(" * 3. The name \"MatrixStore\" and \"Acme Data Limited\" must not be used to endorse\n");
        writer.write(" * or promote products derived from this Software without prior written permission of\n");
        writer.write(" * Acme Data Ltd. For written permission, please contact info@acmedata.example.\n");
        writer.write(" * \n");
        writer.write(" * 4. Products derived from this Software may only utilise this Software to connect to and to\n");
        writer.write(" * communicate with servers running MatrixStore server software from Acme Data Ltd.\n");
        writer.write(" * \n");
        writer.write(" * THIS SOFTWARE IS PROVIDED BY ACME DATA AND CONTRIBUTORS \"AS IS\" AND\n");
        writer.write(" * ANY EXPRESSED OR IMPLIED WARRANTIES, INCLUDING, BUT NOT LIMITED TO,\n");
        writer.write(" * THE IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A\n");
        writer.write(" * PARTICULAR PURPOSE ARE DISCLAIMED. IN NO EVENT SHALL ACME DATA OR ITS\n");
        writer.write(" * CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL,\n");
        writer.write(" * EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED TO,\n");
        writer.write(" * PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES; LOSS OF USE, DATA, OR\n");
        writer.write(" * PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND ON ANY THEORY\n");
        writer.write(" * OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT\n");
        writer.write(" * (INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE\n");
        writer.write(" * USE OF THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH\n");
        writer.write(" * DAMAGE.\n");
        writer.write(" *\n");
        writer.write(" * Note about the some portions of the MatrixStore Client distribution:\n");
        writer.write(" *\n");
        writer.write(" * The portions of the client library that contain code from log4cpp, Pthreads-win32\n");
        writer.write(" * and SecureRPC modules are covered under the terms of the Lesser GNU Public License.\n");
        writer.write(" * As such they are freely available and do not fall under the terms of the\n");
        writer.write(" * Acme Data MatrixStore client licensing conditions above.\n");
        writer.write(" *\n");
        writer.write(" * The portions of the client library that contain code from CHelix\n");
        writer.write(" * (http://www.helix.example/helix.html) module are covered under the terms\n");
        writer.write(" * of freeware copyright by Mary Major. As such they are freely available and\n");
        writer.write(" * do not fall under the terms of the Acme Data MatrixStore client\n");
        writer.write(" * licensing conditions above.\n");
        writer.write(" *\n");
        writer.write(" * The portions of the client library that contain code from openssl\n");
        writer.write(" * project are covered under the terms of the copyright below.\n");
        writer.write(" *\n");
        writer.write(" ***********************************************************/\n\n");
        writer.write("/* ====================================================================\n");
        writer.write(" * Copyright (c) 1998-2004 The OpenSSL Project.  All rights reserved.\n");
        writer.write(" *\n");
        writer.write(" * Redistribution and use in source and binary forms, with or without\n");
        writer.write(" * modification, are permitted provided that the following conditions\n");
        writer.write(" * are met:\n");
        writer.write(" *\n");
        writer.write(" * 1. Redistributions of source code must retain the above copyright\n");
        writer.write(" *    notice, this list of conditions and the following disclaimer.\n");
        writer.write(" *\n");
        writer.write(" * 2. Redistributions in binary form must reproduce the above copyright\n");
        writer.write(" *    notice, this list of conditions and the following disclaimer in\n");
        writer.write(" *    the documentation and/or other materials provided with the\n");
        writer.write(" *    distribution.\n");
        writer.write(" *\n");
        writer.write(" * 3. All advertising materials mentioning features or use of this\n");
        writer.write(" *    software must display the following acknowledgment:\n");
        writer.write(" *    \"This product includes software developed by the OpenSSL Project\n");
        writer.write(" *    for use in the OpenSSL Toolkit. (http://www.openssl.org/)\"\n");
        writer.write(" *\n");
        writer.write(" * 4. The names \"OpenSSL Toolkit\" and \"OpenSSL Project\" must not be used to\n");
        writer.write(" *    endorse or promote products derived from this software without\n");
        writer.write(" *    prior written permission. For written permission, please contact\n");
        writer.write(" *    openssl-core@openssl.org.\n");
        writer.write(" *\n");
        writer.write(" * 5. Products derived from this software may not be called \"OpenSSL\"\n");
        writer.write(" *    nor may \"OpenSSL\" appear in their names without prior written\n");
        writer.write(" *    permission of the OpenSSL Project.\n");
        writer.write(" *\n");
        writer.write(" * 6. Redistributions of any form whatsoever must retain the following\n");
        writer.write(" *    acknowledgment:\n");
        writer.write(" *    \"This product includes software developed by the OpenSSL Project\n");
        writer.write(" *    for use in the OpenSSL Toolkit (http://www.openssl.org/)\"\n");
        writer.write(" *\n");
        writer.write(" * THIS SOFTWARE IS PROVIDED BY THE OpenSSL PROJECT ``AS IS'' AND ANY\n");
        writer.write(" * EXPRESSED OR IMPLIED WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE\n");
        writer.write(" * IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR\n");
        writer.write(" * PURPOSE ARE DISCLAIMED.  IN NO EVENT SHALL THE OpenSSL PROJECT OR\n");
        writer.write(" * ITS CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL,\n");
        writer.write(" * SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT\n");
        writer.write(" * NOT LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES;\n");
        writer.write(" * LOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION)\n");
        writer.write(" * HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT,\n");
        writer.write(" * STRICT LIABILITY, OR TORT (INCLUDING NEGLIGENCE OR OTHERWISE)\n");
        writer.write(" * ARISING IN ANY WAY OUT OF THE USE OF THIS SOFTWARE, EVEN IF ADVISED\n");
        writer.write(" * OF THE POSSIBILITY OF SUCH DAMAGE.\n");
        writer.write(" * ====================================================================\n");
        writer.write(" *\n");
        writer.write(" * This product includes cryptographic software written by John Doe\n");
        writer.write(" * (jdoe@mail.example).  This product includes software written by Richard\n");
        writer.write(" * Roe (rroe@mail.example).\n");
        writer.write(" *\n");
        writer.write(" */\n");
        writer.write("/* Copyright (C) 1995-1998 John Doe (jdoe@mail.example)\n");
        writer.write(" * All rights reserved.\n");
        writer.write(" *\n");
        writer.write(" * This package is an SSL implementation written\n");
        writer.write(" * by John Doe (jdoe@mail.example).\n");
        writer.write(" * The implementation was written so as to conform with Netscapes SSL.\n");
        writer.write(" *\n");
        writer.write(" * This library is free for commercial and non-commercial use as long as\n");
        writer.write(" * the following conditions are aheared to.  The following conditions\n");
        writer.write(" * apply to all code found in this distribution, be it the RC4, RSA,\n");
        writer.write(" * lhash, DES, etc., code; not just the SSL code.  The SSL documentation\n");
        writer.write(" * included with this distribution is covered by the same copyright terms\n");
        writer.write(" * except that the holder is Richard Roe (rroe@mail.example).\n");
        writer.write(" *\n");
        writer.write(" * Copyright remains John Doe's, and as such any Copyright notices in\n");
        writer.write(" * the code are not to be removed.\n");
        writer.write(" * If this package is used in a product, John Doe should be given attribution\n");
        writer.write(" * as the author of the parts of the library used.\n");
        writer.write(" * This can be in the form of a textual message at program startup or\n");
        writer.write(" * in documentation (online or textual) provided with the package.\n");
        writer.write(" *\n");
        writer.write(" * Redistribution and use in source and binary forms, with or without\n");
        writer.write(" * modification, are permitted provided that the following conditions\n");
        writer.write(" * are met:\n");
        writer.write(" * 1. Redistributions of source code must retain the copyright\n");
        writer.write(" *    notice, this list of conditions and the following disclaimer.\n");
        writer.write(" * 2. Redistributions in binary form must reproduce the above copyright\n");
        writer.write(" *    notice, this list of conditions and the following disclaimer in the\n");
        writer.write(" *    documentation and/or other materials provided with the distribution.\n");
        writer.write(" * 3. All advertising materials mentioning features or use of this software\n");
        writer.write(" *    must display the following acknowledgement:\n");
        writer.write(" *    \"This product includes cryptographic software written by\n");
        writer.write(" *     John Doe (jdoe@mail.example)\"\n");
        writer.write(" *    The word 'cryptographic' can be left out if the rouines from the library\n");
        writer.write(" *    being used are not cryptographic related :-).\n");
        writer.write(" * 4. If you include any Windows specific code (or a derivative thereof) from \n");
        writer.write(" *    the apps directory (application code) you must include an acknowledgement:\n");
        writer.write(" *    \"This product includes software written by Richard Roe (rroe@mail.example)\"\n");
        writer.write(" *\n");
        writer.write(" * THIS SOFTWARE IS PROVIDED BY JOHN DOE ``AS IS'' AND\n");
        writer.write(" * ANY EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE\n");
        writer.write(" * IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE\n");
        writer.write(" * ARE DISCLAIMED.  IN NO EVENT SHALL THE AUTHOR OR CONTRIBUTORS BE LIABLE\n");
        writer.write(" * FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL, EXEMPLARY, OR CONSEQUENTIAL\n");
        writer.write(" * DAMAGES (INCLUDING, BUT NOT LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS\n");
        writer.write(" * OR SERVICES; LOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION)\n");
        writer.write(" * HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT\n");
        writer.write(" * LIABILITY, OR TORT (INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY\n");
        writer.write(" * OUT OF THE USE OF THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF\n");
        writer.write(" * SUCH DAMAGE.\n");
        writer.write(" *\n");
        writer.write(" * The licence and distribution terms for any publically available version or\n");
        writer.write(" * derivative of this code cannot be changed.  i.e. this code cannot simply be\n");
        writer.write(" * copied and put under another distribution licence\n");
        writer.write(" * [including the GNU Public Licence.]\n");
        writer.write(" */\n\n");
    }

    /**
     * Holds description of error
     */
    static class ErrorDescription{

        private String _type;
        private String _name;
        private String _message;

        ErrorDescription (String type, String name, String message){
            _type = type;
            _name = name;
            _message = message;
        }

        public String getType() { return _type; }
        public String getName() { return _name; }
        public String getMessage() { return _message; }
    }

}
